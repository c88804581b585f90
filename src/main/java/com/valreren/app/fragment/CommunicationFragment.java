/*
 * Lists one level of a communication category tree for a section: the child categories of the
 * current parent, followed by the communications filed under that parent, in one adapter. With no
 * parent argument, the section's first category becomes the parent and the drawer stays enabled;
 * deeper levels disable it. The hosting activity must implement CommunicationInterface, which also
 * receives item clicks. While registered on the event bus, a listener replaces the list with
 * search results, restores it on blank text, and refreshes rows when a document download finishes.
 * An empty message naming the section appears whenever the adapter holds no items.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.adapter.CommunicationAdapter;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.sql.SQLException;

public class CommunicationFragment extends Fragment {

    public static final String ARG_SECTION =
            "com.valreren.app.fragment.CommunicationFragment.ARG_SECTION";
    public static final String ARG_PARENT =
            "com.valreren.app.fragment.CommunicationFragment.ARG_PARENT";
    private static final String CATEGORY_SECTION_FILTER =
            "com.valreren.app.fragment.CommunicationFragment.CATEGORY_SECTION_FILTER";

    private static final String SEARCH_FILTER =
            "com.valreren.app.fragment.CommunicationFragment.SEARCH_FILTER";

    CategoryRepository categoryRepository;
    CommunicationRepository communicationRepository;
    AppEvent appEvent;
    CommunicationAdapter communicationAdapter;
    String parent;
    Section section;
    TextView noItemsMessage;
    Boolean disableDrawer = false;
    ValrerenContext valrerenContext;
    Listener listener;

    /**
     * Repositories come from the ValrerenContext singleton at construction, so they are ready
     * before any lifecycle callback.
     */
    public CommunicationFragment() {
        valrerenContext = ValrerenContext.getInstance();
        categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
        communicationRepository = valrerenContext.getDatabaseManager().getCommunicationRepository();
        listener = new Listener();
    }

    private ArrayList<Object> getItems() {
        // Categories are matched by section and parent through SectionFilter. Communications for
        // the same parent are then appended, so within this list subcategories precede items.
        HashMap<String, Filter> filters = new HashMap<>();
        filters.put(CATEGORY_SECTION_FILTER, new SectionFilter(section, parent));
        ArrayList categories = (ArrayList) categoryRepository.getAllByFilter(appEvent.id, filters);

        Collection items = (Collection) communicationRepository.findAllByCategory(parent, section,
                appEvent);

        // The category list returned by the repository is extended in place and returned as the
        // combined list.
        categories.addAll(items);

        return categories;
    }

    private void setTitle(String categoryId) {
        Category category = (Category) categoryRepository.findOneById(categoryId);

        // Precondition: categoryId refers to a stored category; its title becomes the activity
        // title.
        getActivity().setTitle(category.title);
    }

    @SuppressLint("StringFormatMatches")
    private void updateNoItemsMessage() {
        // A count of 0 shows the message with the section name inserted into no_items_info; any
        // other count hides it.
        int count = communicationAdapter.getCount();
        if (count > 0) {
            noItemsMessage.setVisibility(View.GONE);
        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
            noItemsMessage
                    .setText(String.format(getString(R.string.no_items_info), section.name));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assumes the host activity implements CommunicationInterface. disableDrawer was already
        // set by onCreateView, which runs earlier in the fragment lifecycle.
        super.onActivityCreated(savedInstanceState);
        ((CommunicationInterface) getActivity()).disableDrawer(disableDrawer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);

        appEvent = valrerenContext.getCurrentAppEvent();
        section = (Section) getArguments().getSerializable(ARG_SECTION);
        parent = getArguments().getString(ARG_PARENT);

        if (parent == null) {
            // si estamos en el root entonces es la primera categoria.
            Category firstCategory = categoryRepository.findFirstCategory(appEvent.id, section);
            parent = firstCategory.id;
            disableDrawer = false;
        } else {
            // A parent argument means a nested level, whose drawer is disabled in
            // onActivityCreated.
            disableDrawer = true;
        }

        setTitle(parent);

        ListView listView = (ListView) view.findViewById(R.id.communicationsList);
        noItemsMessage = (TextView) view.findViewById(R.id.no_items_message);
        communicationAdapter = new CommunicationAdapter(getActivity());
        ArrayList<Object> items = getItems();

        communicationAdapter.setItems(items);
        // The observer reruns updateNoItemsMessage on each notifyDataSetChanged, so a search that
        // returns nothing also shows the empty message.
        communicationAdapter.registerDataSetObserver(new DataSetObserver() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onChanged() {
                super.onChanged();
                updateNoItemsMessage();
            }
        });

        listView.setAdapter(communicationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CommunicationInterface) getActivity()).onClickItem(parent.getItemAtPosition(position));
            }
        });



        // Called directly for the initial fill, because the items were set before the observer was
        // registered.
        updateNoItemsMessage();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener receives bus events only between onResume and onStop. The adapter is also
        // redrawn on each return to the fragment.
        ValrerenApplication.bus.register(listener);
        communicationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static class SectionFilter extends Filter {

        Section section;
        String parent;

        public SectionFilter(Section section, String parent) {
            this.section = section;
            this.parent = parent;
        }

        @Override
        public void applyFilter(Where where) throws SQLException {

            where.and().eq("sectionId", section.id);
            // A null parent selects top-level categories. Both the section and parent conditions
            // are ANDed onto the Where passed in.
            if (parent != null) {
                where.and().eq("parent", parent);
            } else {
                where.and().isNull("parent");
            }
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) {
        }

        @Override
        public String getValue() {
            return null;
        }
    }

    private class Listener {
        @Subscribe
        public void onSearchEvent(CommunicationActivity.SearchEvent searchEvent) {
            ArrayList items;
            String text = searchEvent.getText();
            // Null or whitespace-only text restores the normal level listing. Otherwise the
            // repository searches by event, section and text, without the current parent.
            if (text == null || text.trim().length() == 0) {
                items = getItems();
            } else {
                items =
                        (ArrayList<Object>) communicationRepository
                                .search(appEvent.id, section, text);
            }

            communicationAdapter.setItems(items);
            communicationAdapter.notifyDataSetChanged();
        }

        @Subscribe
        public void onFinishDownload(
                ApiDownloadDocumentTask.FinishDownloadEvent downloadDocumentEvent) {
            // Only redraws the rows; the item list itself is not reloaded.
            communicationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Contract for the host activity: it toggles its drawer and handles clicks on both categories
     * and communications.
     */
    public interface CommunicationInterface {

        void disableDrawer(boolean disable);

        void onClickItem(Object item);
    }


}
