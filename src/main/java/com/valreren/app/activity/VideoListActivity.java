/*
 * Lists videos with the tag menu on and the day menu off. The tag menu holds Tag2 entries of the
 * current app event, narrowed to one category when the caller passed a CATEGORY_ID extra. Tapping
 * a video first needs a connection; it then opens VideoDetailActivity with the video id and passes
 * on the same category id.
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
import com.valreren.app.fragment.VideoListFragment;
import com.valreren.app.model.Video;

public class VideoListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagAdapter = new TagMenuAdapter(this);
        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        // Without a category extra, every tag of the current event is listed.
        if (categoryId != null) {
            tagAdapter.setItems(valrerenContext
                    .getDatabaseManager()
                    .getTag2VideoRepository()
                    .findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId)
            );
        } else {
            tagAdapter.setItems(
                    valrerenContext
                    .getDatabaseManager()
                    .getTag2VideoRepository()
                    .findAllTag2(valrerenContext.getCurrentAppEvent().id)
            );
        }


        // Notifies observers after setItems so that any view already bound to this adapter redraws
        // with the new items.
        tagAdapter.notifyDataSetChanged();

        return tagAdapter;
    }


    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int i, long l) {
        // Playback loads the video from a URL, so without a connection the user is alerted and
        // nothing opens.
        if (!existsConnectionOrAlertUser()) {
            return;
        }

        Intent intent = getDetailIntent(this, VideoDetailActivity.class);
        intent.putExtra("id", ((Video) adapterView.getAdapter().getItem(i)).id);
        // The category id is passed on unchanged, and it is null when this list was opened without
        // one.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",
                getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new VideoListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return null;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> adapterView, View view, int i, long l) {
        // Puts the tapped video's id in the arguments bundle; initIntent passes the same value as
        // an extra.
        arguments.putString("id", ((Video) adapterView.getAdapter().getItem(i)).id);

    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {

    }

}
