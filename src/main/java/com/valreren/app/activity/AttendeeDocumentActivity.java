/*
 * Sets up the generic list screen for attendee documents: it supplies only a list fragment, with
 * days, tags and the detail pane turned off. Tapping a document opens the local copy if one
 * exists. Otherwise it downloads the file when online and opens it once the download task reports
 * back.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.AttendeeDocumentListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.AttendeeDocument;
import com.valreren.app.model.Openable;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AttendeeDocumentActivity extends ValrerenListActivity {

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new AttendeeDocumentListFragment();
    }

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        AttendeeDocument doc = (AttendeeDocument) adapter.getItem(position);
        // Three outcomes: a file already on disk opens at once; if not, an available connection
        // starts a download; with no connection the user gets an alert instead.
        if (documentManager().documentExists(doc.url, doc.getSuffix())) {
            FileUtils.starActivityFromOpenable(this, doc);
        } else {
            if (Tools.existConnection(this)) {
                // The document itself travels with the download task; the extension gets a leading
                // dot here.
                getApiTaskFragment().downloadDocument(doc.url, "." +doc.extension, doc);
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
            }
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        // task 2 is the document download
        if (exception == null && taskId == ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT) {
            // Failed downloads and other task ids are ignored; the result must be an Openable or
            // the cast throws.
            FileUtils.starActivityFromOpenable(this, (Openable) result);
        }
    }

    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }
}
