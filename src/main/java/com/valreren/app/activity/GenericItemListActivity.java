/*
 * Lists the generic items of a section, giving ValrerenListActivity its list and detail fragments,
 * a tag adapter and flags that turn the day filter off. A tapped row starts a detail activity
 * chosen by the item's type and video count, and the tag filter is on only when the section has
 * more than one tag.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.GenericItemListFragment;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.Video;

public class GenericItemListActivity extends ValrerenListActivity {
    /**
     * Null fits isDaysEnabled returning false.
     */
    @Override protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // Built before the branch and replaced by a video intent in the single-video case.
        Intent detailIntent =
                getDetailIntent(this, GenericItemDetailActivity.class);
        BaseGenericItem item = (BaseGenericItem) parent.getAdapter().getItem(position);
        // type 2: video item, opened directly when it has a single video
        if (2 == item.getTypeInt() && item.getVideos().size() == 1) {
            // With no connection nothing is started; a type-2 item with two or more videos goes to
            // the else branch and opens the generic detail screen.
            if (existsConnectionOrAlertUser()) {
                Video video = (Video) item.getVideos().get(0);
                detailIntent = getDetailIntent(this, VideoDetailActivity.class);
                detailIntent.putExtra("id", video.id);
                startActivity(detailIntent);
            }
        } else {
            detailIntent.putExtra("id", item.id);
            // The detail screen shows tags only when the tag filter here is enabled.
            detailIntent.putExtra("show_tags", isTagsEnabled());
            startActivity(detailIntent);
        }
    }

    @Override protected ValrerenDetailFragment getDetailFragment() {
        return new GenericItemDetailFragment();
    }

    /**
     * Task results are not used by this screen.
     */
    @Override public void onTaskFinished(Integer requestCode, Object object, ApiException e) {

    }

    @Override
    protected Fragment getListFragment() {
        return new GenericItemListFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override protected ListAdapter getTagAdapter() {
        TagMenuAdapter adapter = new TagMenuAdapter(this);
        Section section = getSection();
        // With zero tags the adapter is returned with no items set.
        if (this.section.getTagsObject().size() != 0) {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2GenericItemRepository().findAllTag2(section, valrerenContext.getCurrentAppEvent().id));
        }
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    public boolean isTagsEnabled() {
        // The tag filter is enabled only when the section has more than one tag;
        // no tags or exactly one tag turns the tag filter off.
        return section.getTagsObject().size() > 1;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        // Uses the same "id" key as the detail intent, taken from the tapped row's item.
        arguments.putString("id", ((BaseGenericItem) parent.getAdapter().getItem(position)).id);
    }
}
