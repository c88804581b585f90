/*
 * Lists the current event's exhibitors from the local database, narrowed by search text and tags.
 * On each resume with a connection it downloads the full exhibitor list for the event and device
 * language, replaces all stored exhibitors and tag links inside one transaction, then reloads the
 * adapter. Without a connection, or after a failed call or non-200 reply, the stored rows stay as
 * they were. updateList reads through the repository with the filters collection, to which
 * initTagFilter adds a tag filter.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.widget.ListAdapter;

import app.api.ApiClient;
import app.api.FixedBaseUrlProvider;
import app.util.AppDatabaseHelper;
import app.util.AppUtils;

import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        Bundle bundle = getArguments();
        // Arguments must be set, since getString is called on the bundle directly; if the category
        // id is absent, null is passed to the adapter.
        String categoryId = bundle.getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new ExhibitorListAdapter(getActivity(), categoryId);

    }

    protected ApiClient getApiController() {
        String urlString = AppUtils.getApiUrl2().concat("/");
        FixedBaseUrlProvider urlProvider = new FixedBaseUrlProvider(urlString);
        return new ApiClient(urlProvider, this.getActivity().getApplicationContext(), AppUtils.getAccessToken());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getContext() != null && Tools.existConnection(this.getContext())) {
            // Requested for the current event id and the device's default language code.
            Call<ExhibitorListResponse> call = getApiController().getExhibitorList(AppUtils.getCurrentEventId(), Locale.getDefault().getLanguage());
            call.enqueue(new Callback<ExhibitorListResponse>() {
                @Override
                public void onResponse(Call<ExhibitorListResponse> call, Response<ExhibitorListResponse> response) {
                    if (response.raw().code() == 200) {
                        final ExhibitorListResponse exhibitorList = response.body();
                        OrmLiteSqliteOpenHelper dbHelper = AppDatabaseHelper.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
                        //Borro todos los exhibitor y sus tags
                        try {
                            final Dao<Exhibitor, String> dao = dbHelper.getDao(Exhibitor.class);
                            final Dao<Tag2Exhibitor, String> dao2 = dbHelper.getDao(Tag2Exhibitor.class);
                            // Deletes every exhibitor and tag link in the table, not only this
                            // event's, before re-inserting. A transaction wraps this, so an
                            // exception mid-loop rolls the tables back.
                            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    dao.deleteBuilder().delete();
                                    dao2.deleteBuilder().delete();
                                    for (ExhibitorResponseItem item : exhibitorList) {
                                        // Each item is stamped with the current event id before
                                        // parsing, so the stored exhibitor and its tag links carry
                                        // the id that updateList filters on.
                                        item.setEventId(valrerenContext.getCurrentAppEvent().id);
                                        Exhibitor exhibitor = new Exhibitor();
                                        exhibitor.parseFromResponse(item);
                                        exhibitor.setSearchField();
                                        dao.create(exhibitor);
                                        // One link row is written per tag, so an item with two
                                        // tags gives one Exhibitor row and two Tag2Exhibitor rows.
                                        for (ExhibitorResponseItem.Tag tag : item.tags) {
                                            Tag2Exhibitor tag2Exhibitor = new Tag2Exhibitor();
                                            tag2Exhibitor.setTagId(tag.id);
                                            // Uses the id set by parseFromResponse, so the parse
                                            // must come before this loop.
                                            tag2Exhibitor.setItemId(exhibitor.id);
                                            tag2Exhibitor.setAppEventId(item.getEventId());
                                            dao2.create(tag2Exhibitor);
                                        }
                                    }
                                    return null;
                                }
                            });
                            // Runs only after the transaction commits; on SQLException the error
                            // is printed and the adapter keeps its old items.
                            updateList();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A network failure is ignored and the list keeps what the database held.
                @Override
                public void onFailure(Call<ExhibitorListResponse> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public void updateList() {
        // Exhibitors are read for the current event id through the active filters, then handed to
        // the adapter and redrawn.
        ArrayList<Exhibitor> items = valrerenContext.getDatabaseManager().getExhibitorRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, this.filters);
        ((BaseListAdapter) this.baseListAdapter).setItems(items);
        ((BaseListAdapter) this.baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        // The typed text becomes a SearchFilter for the exhibitor query.
        return new SearchFilter(text);
    }

    @Override
    public void initTagFilter(String id) {
        // Keyed by "FILTER_TYPE_TAG" and built on the exhibitor tag-link repository, whose rows
        // the list download rebuilds.
        this.filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository(), id));
    }
}
