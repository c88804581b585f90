/*
 * The comments wall's photos: GalleryFragment for the current event's comments_wall section, in
 * the detail frame. Back first closes the full-screen pager when it is open.
 */
package com.valreren.app.activity.commentwall;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryFragment;
import com.valreren.app.model.Section;

public class GalleryCommentsActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gallery);
        if (savedInstanceState == null) {
            Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                    .findOneByType("comments_wall", valrerenContext.getCurrentAppEvent().id);
            GalleryFragment fragment = new GalleryFragment();
            Bundle arguments = new Bundle();
            arguments.putString(GalleryFragment.SECTION_ID, section != null ? section.id : null);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.detail_fragment, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        GalleryFragment fragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        if (fragment == null || fragment.backPressed()) {
            super.onBackPressed();
        }
    }
}
