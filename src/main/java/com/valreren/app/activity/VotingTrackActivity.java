/*
 * A voting track in a WebView. Opened from an agenda item or a notification it gets the track's
 * address in the URL extra; opened as a section it takes the address from the section's voting
 * track data. WebActivity adds ?hide_header=1 and, for a logged-in user, the access token.
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;

public class VotingTrackActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return getSection().getVotingTrackData().url;
    }
}
