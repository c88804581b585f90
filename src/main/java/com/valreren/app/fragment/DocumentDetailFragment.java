/*
 * Shows one stored document, looked up by the object id, with a header of its name, its
 * description, optional tags and a single button. The button opens a local copy when one exists.
 * Otherwise it starts a download through the activity's ApiTaskFragment when a connection is
 * available, or alerts the user. onResume relabels the button to open or download to match the
 * local file, and fileDownloaded opens the document directly.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Document;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class DocumentDetailFragment extends ValrerenDetailFragment {

    Document document;
    ButtonType1View downloadButton;
    View headerPart;
    View descriptionPart;

    @Override
    protected String getSectionType() {
        return "documentation";
    }

    @Override
    protected String getObjectTitle() {
        return document.name;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_document, container, false);
        String objectId = getObjectId();
        // Precondition: the object id matches a stored document; its name, url and description
        // drive the rest of the view.
        document =
                (Document) valrerenContext.getDatabaseManager().getDocumentRepository()
                        .findOneById(objectId);

        getActivity().setTitle(document.name);

        headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, document.name, null);

        downloadButton = (ButtonType1View) view.findViewById(R.id.downloadDocument);

        // Documents without a url get no button at all.
        if (document.url != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same url and suffix pair identifies the local file here, in onResume and
                    // in the download request.
                    if (documentManager().documentExists(document.url, document.getSuffix())) {
                        FileUtils.starActivityFromDocument(getActivity(), document);
                    } else {
                        if (Tools.existConnection(getActivity())) {
                            // The host activity must be a ValrerenActionBarActivity for this cast
                            // to succeed.
                            ApiTaskFragment apiTaskFragment = ((ValrerenActionBarActivity) getActivity()).getApiTaskFragment();
                            apiTaskFragment.downloadDocument(document.url, document.getSuffix(), null);
                        } else {
                            UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);
                        }
                    }
                }
            });
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        descriptionPart = view.findViewById(R.id.descriptionPart);
        PartUtil.populatePartDetailLabelAndTextType1(descriptionPart, null, document.description);

        if (showDetailTags()) {
            populateTags(view,
                    valrerenContext.getDatabaseManager()
                            .getTag2DocumentRepository()
                            .getTags(document.appEventId, document.getId()));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the fragment, so the label changes from download to open once the
        // file is stored locally.
        if (document.url != null && downloadButton != null) {
            DocumentManager documentManager = documentManager();
            if (documentManager.documentExists(document.url, document.getSuffix())) {
                downloadButton.setText(getString(R.string.open));
            } else {
                downloadButton.setText(getString(R.string.download));
            }
        }
    }

    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }

    /**
     * Opens the document without checking whether the local file exists.
     */
    public void fileDownloaded() {
        FileUtils.starActivityFromDocument(getActivity(), document);
    }

}
