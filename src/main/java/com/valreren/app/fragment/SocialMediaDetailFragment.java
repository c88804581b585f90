/*
 * Opens a social media entry's URL in an external viewer instead of showing a view of its own.
 * onCreate loads the record by object id, onCreateView supplies no layout, and onResume fires the
 * ACTION_VIEW intent when the inherited firstTimeFragmentCreated flag is set.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.valreren.app.model.SocialMedia;

public class SocialMediaDetailFragment extends ValrerenDetailFragment {
    SocialMedia socialMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(getObjectId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // On phones the host activity is finished after launching the URL; in tablet mode it stays
        // open.
        if(firstTimeFragmentCreated){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.url));
            startActivity(browserIntent);

            if(!isTabletMode()) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected String getObjectTitle() {
        return socialMedia.name;
    }

    @Override
    protected String getSectionType() {
        return "social media";
    }
}
