/*
 * Plugs documents into the shared list-and-detail base: tag filtering on, day filtering off,
 * DocumentListFragment as the list and DocumentDetailFragment as the detail pane. Tag choices come
 * from the tag-to-document repository for the current event, narrowed to a category when the
 * intent carries one. A tapped row either fills the detail fragment's arguments or starts
 * DocumentDetailActivity, in both cases with the document id. When task 2 finishes, the detail
 * fragment is told its file was downloaded.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.DocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Document;

/**
 * An activity representing a list of Documents. Touching an item
 * leads to a {@link DocumentDetailActivity} representing item details.
 * <p>
 * The list of items is a {@link DocumentListFragment} and the item details
 * (if present) is a {@link DocumentDetailFragment}.
 */
public class DocumentListActivity extends ValrerenListActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTagsEnabled() { return true;}

    @Override
    public boolean isDaysEnabled() { return false;}

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // Day filtering is disabled, so no adapter is supplied.
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter adapter = new TagMenuAdapter(this);
        // The category id uses HomeActivity's extra key; when it is absent, tags for the whole
        // current event are listed.
        String category_id = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        if(category_id != null) {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id,category_id));
        }else{
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2DocumentRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new DocumentDetailFragment();
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        // Only the selected document's id is passed, under the key id.
        arguments.putString("id", ((Document) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected Fragment getListFragment() { return new DocumentListFragment(); }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent detailIntent = getDetailIntent(this, DocumentDetailActivity.class);
        Document item = (Document) parent.getAdapter().getItem(position);
        detailIntent.putExtra("id", item.id);
        // The category id, possibly null, is forwarded so the detail screen keeps the same
        // category context.
        detailIntent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(detailIntent);

    }

    @Override
    public void onTaskFinished(Integer task, Object data, ApiException exception) {
        switch (task) {
            case ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT:
                ((DocumentDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment)).fileDownloaded();
                break;
        }
    }
}
