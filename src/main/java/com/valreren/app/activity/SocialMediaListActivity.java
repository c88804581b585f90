/*
 * List of the event's social media links (section type "social media"), without tag or day menus.
 * Beside a second pane the link goes through SocialMediaDetailFragment; on a phone a tap opens the
 * link in the browser at once.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.SocialMediaDetailFragment;
import com.valreren.app.fragment.SocialMediaListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.SocialMedia;

public class SocialMediaListActivity extends ValrerenListActivity {

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Fragment getListFragment() {
        return new SocialMediaListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SocialMediaDetailFragment();
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return new TagMenuAdapter(this);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        arguments.putString("id", ((SocialMedia) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((SocialMedia) parent.getAdapter().getItem(position)).url)));
    }

    @Override
    public void onTaskFinished(Integer task, Object data, ApiException exception) {
    }
}
