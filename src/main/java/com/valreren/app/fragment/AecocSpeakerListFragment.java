/*
 * The speaker list of the client's questions-to-speakers section: a tap opens the questions of
 * the speaker's sessions, so rows carry no favourite bullet.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SpeakerListAdapter;

public class AecocSpeakerListFragment extends SpeakerListFragment {

    @Override
    protected ListAdapter getAdapter() {
        return new SpeakerListAdapter(getActivity(), cursor, 0, false,
                getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID"));
    }
}
