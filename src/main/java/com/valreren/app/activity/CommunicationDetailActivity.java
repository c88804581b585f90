/*
 * Shows one Communication passed under the COMMUNICATION extra: title, subtitle and an HTML
 * description, plus a button for an attached document. The document is looked up by the
 * communication's file id, and the button label reads open or download depending on whether a
 * local copy exists, refreshed on resume and after a download. A click opens a local copy, starts
 * a download when online or alerts the user when offline, and processTaskFinish opens the file
 * once task 2 completes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class CommunicationDetailActivity extends ValrerenActionBarActivity {
    public static final String COMMUNICATION = "com.valreren.app.activity.CommunicationDetailActivity.COMMUNICATION";

    Communication communication;
    View downloadButton;

    DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();

    Document document;

    private DocumentManager documentManager (){
        return valrerenContext.getDocumentManager();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_communcation_detail);

        Bundle bundle = getIntent().getExtras();
        // The extra is required, since there is no fallback when it is missing.
        communication = (Communication) bundle.getSerializable(COMMUNICATION);

        setTitle(communication.title);

        View headerPart = findViewById(R.id.headerPart);
        ((TextView) headerPart.findViewById(R.id.title)).setText(communication.title);
        ((TextView) headerPart.findViewById(R.id.subtitle)).setText(communication.subtitle);

        View descriptionPart = findViewById(R.id.descriptionPart);
        ((TextView) descriptionPart.findViewById(R.id.label)).setVisibility(View.GONE);
        // The description holds HTML, so it is rendered through Tools.populateFromHTML rather than
        // set as plain text.
        Tools.populateFromHTML((TextView) descriptionPart.findViewById(R.id.text), communication.description);

        // The button and the document lookup exist only when a file id is attached; otherwise the
        // button keeps its layout visibility.
        if(communication.file != null){
            downloadButton = findViewById(R.id.button);
            downloadButton.setVisibility(View.VISIBLE);
            document = ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);
            // The label check is skipped here when the document has no url.
            if(document.url != null) {
                checkIfDownloaded();
            }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(documentManager().documentExists(document.url, document.getSuffix())){
                        FileUtils.starActivityFromOpenable(CommunicationDetailActivity.this,document);
                    }else if(Tools.existConnection(CommunicationDetailActivity.this)){
                        getApiTaskFragment().downloadDocument(document.url, document.getSuffix(),null);
                    }else{
                        UITools.alertUser(CommunicationDetailActivity.this, getString(R.string.error_no_connection), true,null,null);
                    }

                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so the label follows files added or removed while the
        // activity was in the background.
        checkIfDownloaded();
    }

    private void checkIfDownloaded(){
        // Relies on hasFile agreeing with the file check in onCreate, because downloadButton and
        // document are assigned only there.
        if(communication.hasFile()){
             if(documentManager().documentExists(document.url, document.getSuffix())){
                 ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.open));
             }else{
                 ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.download));
             }
        }
    }

    @Override
    protected void processTaskFinish(Integer task, Object result) {
        switch (task){
            case ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT:
                // The label switches to open before the downloaded file is launched.
                checkIfDownloaded();
                FileUtils.starActivityFromDocument(this, document);
                break;
        }
    }
}
