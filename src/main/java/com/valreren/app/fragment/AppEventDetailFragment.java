/*
 * Shows one app event's header, description and download button, loading the event from the API
 * either by its id or by a redeem code passed in the arguments. The fetch starts in onStart and
 * its result arrives in onTaskFinished, which parses it into appEvent and renders the views. The
 * instance is retained, so a loaded event is not fetched again after a configuration change. The
 * download button either downloads directly or first opens a code dialog, whose check result also
 * comes back through onTaskFinished.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AppEventDetailFragment extends ValrerenDetailFragment {

    /**
     * Argument key; when present, the event is fetched by redeeming this code instead of by object
     * id.
     */
    public static final String REDEEM_CODE = "com.valreren.app.fragment.REDEEM_CODE";
    private static final String INSERT_CODE_DIALOG = "com.valreren.app.activity.INSERT_CODE_DIALOG";

    /**
     * Null until the API result arrives; onStart fetches only while it is null.
     */
    AppEvent appEvent;
    /**
     * Kept from onCreateView so the views can be rendered later, when the API result arrives.
     */
    LayoutInflater inflater;
    ViewGroup container;

    TextView subTitle;
    TextView title;
    ImageView photo;
    ViewGroup header;
    ViewGroup description;
    ViewGroup actions;
    InsertCodeDialog insertCodeDialog;

    TextView downloadLink;

    String redeemCode;

    private View renderActions(LayoutInflater inflater, ViewGroup container, final AppEvent appEvent) {
        ButtonType1View view = new ButtonType1View(getActivity());
        view.setText(getString(R.string.download_event));
        view.setCustomIconDrawable(getResources().getDrawable(R.drawable.ic_document_download));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing without a network connection; the redeem code, possibly null,
                // is copied into previewCode before either path.
                if (Tools.existConnection(getActivity().getApplicationContext())) {
                    appEvent.previewCode = redeemCode;
                    // The Boolean may be null, and null counts as not needing a code.
                    if (appEvent.needs_introduce_download_code != null && appEvent.needs_introduce_download_code == true) {
                        showInsertCodeDialog();
                    } else{
                        downloadEvent(appEvent);
                    }
                }
            }
        });
        return view;
    }

    private View renderHeader(LayoutInflater inflater, ViewGroup container, AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_header_type_1, container, false);
        photo = (ImageView)view.findViewById(R.id.image);
        title = (TextView)view.findViewById(R.id.title);
        subTitle = (TextView)view.findViewById(R.id.subtitle);

        title.setText(appEvent.name);
        subTitle.setText(DateHelper.formatDate(getActivity(), appEvent.dateFrom, "dd/MM/yyyy", true) + " - " + DateHelper.formatDate(getActivity(), appEvent.dateTo, "dd/MM/yyyy", true));

        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(appEvent.getPhotoObject().detailMediumRect, photo, null, valrerenContext.getPhotoManager().getAppEventDetailConfig());

        return view;
    }


    private View renderTextSection(LayoutInflater inflater, ViewGroup container, AppEvent appEvent) {
        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);

        TextView label = (TextView)view.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView text = (TextView)view.findViewById(R.id.text);
        Tools.populateFromHTML(text, appEvent.description);

        return view;
    }

    /**
     * Removes any earlier dialog with the same tag in the same transaction so only one is shown,
     * and adds the transaction to the back stack so Back closes it.
     */
    private void showInsertCodeDialog() {
        final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag(INSERT_CODE_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        insertCodeDialog = new InsertCodeDialog();
        insertCodeDialog.setApiTaskFragment(((ValrerenActionBarActivity) getActivity()).apiTaskFragment, true);
        insertCodeDialog.show(ft, INSERT_CODE_DIALOG);
    }

    /**
     * Renders the three parts only while the header is empty, so repeated onResume calls add no
     * duplicates; a fresh view from onCreateView starts empty and is filled again.
     */
    private void updateEventDataViews() {
        View v = getView();
        getActivity().setTitle(appEvent.name);
        header = (ViewGroup)v.findViewById(R.id.header);
        if (header.getChildCount() == 0) {
            header.addView(renderHeader(inflater, container, appEvent));
            actions = (ViewGroup)v.findViewById(R.id.actions);
            actions.addView(renderActions(inflater, container, appEvent));
            description = (ViewGroup)v.findViewById(R.id.description);
            description.addView(renderTextSection(inflater, container, appEvent));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps appEvent across configuration changes, while the view itself
        // is still recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_app_event, container, false);

        this.inflater = inflater;
        this.container = container;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appEvent != null) {
            updateEventDataViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        redeemCode = getArguments().getString(REDEEM_CODE);
        // Once appEvent is set, later starts reuse it instead of calling the API again.
        if(appEvent ==  null) {
            if (redeemCode != null) {
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.redeemEvent(redeemCode);
            } else {
                String appEventId = getObjectId();
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.eventInfo(appEventId);
            }
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object securityObject, ApiException apiException) {
        super.onTaskFinished(taskId, securityObject, apiException);
        if (apiException == null) {
            switch (taskId) {
                // The event is replaced with an empty one first; views are rendered only when the
                // result holds event info, but previewCode is set either way.
                case ApiTaskFragment.ACTION_EVENT_REDEEM_CODE:
                    appEvent = new AppEvent();
                    if (securityObject instanceof  EventInfoEvent) {
                        appEvent.parse(((EventInfoEvent) securityObject).getEvent());
                        updateEventDataViews();
                    }
                    appEvent.previewCode = redeemCode;
                    break;
                // Answer to the code dialog: the download goes ahead only if the code unlocks the
                // same event already shown, otherwise the invalid-code alert appears.
                case ApiTaskFragment.ACTION_EVENT_CHECK_REDEEM_CODE:
                    EventInfoEvent result = (EventInfoEvent) securityObject;
                    if (result.getEvent().id.equals(appEvent.id)) {
                        appEvent = new AppEvent();
                        appEvent.parse(result.getEvent());
                        downloadEvent(appEvent);
                    } else {
                        showErrorCheckRedeemCode();
                    }
                    break;
                case ApiTaskFragment.ACTION_EVENT_INFO:
                    appEvent = new AppEvent();
                    appEvent.parse(((EventInfoEvent) securityObject).getEvent());
                    updateEventDataViews();
                    break;
            }
        } else {
            // Only a failed code check is reported; failures of the other tasks leave the views
            // unrendered.
            if (taskId == ApiTaskFragment.ACTION_EVENT_CHECK_REDEEM_CODE) {
                showErrorCheckRedeemCode();

            }
        }
    }

    private void downloadEvent(AppEvent appEvent) {
        ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.sync(appEvent);
    }

    private void showErrorCheckRedeemCode() {
        UITools.alertUser(getActivity(), getString(R.string.invalid_code), true, null, null);
    }

    @Override
    protected String getObjectTitle() {
        // Empty title until the event has loaded.
        return appEvent != null ? appEvent.name : "";
    }

    @Override
    protected String getSectionType() {
        return "all_events";
    }
}
