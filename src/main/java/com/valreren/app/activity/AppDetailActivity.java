/*
 * Shows one app's stored details and lets the user download it or open it. onCreate creates or
 * reuses a headless ApiTaskFragment, loads the app by the "id" extra, closes if the app is
 * unknown, fills the texts and sizes the images once the layout is measured. The download button
 * starts downloadApp, and when task 41 finishes the buttons are switched and the app is opened.
 * Opening resets the shared ValrerenContext state, loads the chosen app's configuration and starts
 * MainActivity.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class AppDetailActivity extends FragmentActivity implements ApiTaskFragmentListener {
    private App app;
    private FragmentManager fm;
    private ApiTaskFragment apiTaskFragment;
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    private Button downloadButton;
    private Button openButton;
    private ValrerenContext valrerenContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valrerenContext = ValrerenContext.getInstance();
        fm = getSupportFragmentManager();
        // After a recreation the fragment is found by its tag and reused, so a second task
        // fragment is never added.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            // No progress dialog until the user starts a download, which switches it on.
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        Intent i = getIntent();
        String id = i.getStringExtra("id");
        app = ValrerenContext.getInstance().getDatabaseManager().getAppRepository().findOneById(id);
        // An unknown id closes the screen before any layout is set.
        if(app==null){
            this.finish();
            return;
        }
        setContentView(R.layout.activity_app_detail);
        ((TextView) findViewById(R.id.organizator)).setText(app.organizer);
        ((TextView) findViewById(R.id.title)).setText(app.title);
        final View imagesContainer = findViewById(R.id.images_container);
        // Image sizes depend on the container's measured width, which is only known after layout.
        imagesContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the sizing run once, instead of on every later
                // layout pass.
                imagesContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: a width of 402 gives 402/4 = 100 by integer division, times 2.5 gives
                // 250, so the banner is 250 by 125 and the icon 125 by 125.
                int width = (int) ((imagesContainer.getWidth() / 4) * 2.5);
                int hight = width / 2;
                ImageView imageView = (ImageView) findViewById(R.id.image_app_top);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = hight;
                imageView.setLayoutParams(layoutParams);

                // Both images use the same border transformation, and fit() scales them to the
                // sizes just set.
                Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(imageView);


                imageView = (ImageView) findViewById(R.id.icon);
                layoutParams = imageView.getLayoutParams();
                layoutParams.height = hight;
                layoutParams.width = hight;
                imageView.setLayoutParams(layoutParams);

                Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(imageView);
            }
        });
        // Dates appear only when an event for this app is stored locally; both ends are formatted
        // in the event's own timezone.
        AppEvent event = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
        if(event!=null) {
            TextView datesView = (TextView) findViewById(R.id.dates);
            datesView.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
            datesView.setText((DateHelper.formatDate2(getApplicationContext(), event.dateFrom,"dd/MM/yyyy", event.timezone) + " - " + DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yyyy", event.timezone)));
        }


        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setText(Tools.wordFirstCap(downloadButton.getText().toString()));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is turned on only when a connection exists, right before the
                // download request.
                if (Tools.existConnection(AppDetailActivity.this)) {
                    apiTaskFragment.setShowDialog(true);
                    apiTaskFragment.downloadApp(app.name);
                } else
                    UITools.alertUser(AppDetailActivity.this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
            }
        });
        UITools.storeButton(downloadButton, this, 5, 5);


        openButton = (Button) findViewById(R.id.open);
        openButton.setText(Tools.wordFirstCap(openButton.getText().toString()));
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the id from the intent, which the listener captures.
                openApp(id);
            }
        });

        ((TextView) findViewById(R.id.description)).setText(app.description);
        // Must run after both buttons are found, because it toggles their visibility.
        toggleButton();
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        ImageView backButtonImage = findViewById(R.id.backButtonImage);
        if (backButtonImage!= null)
        {
            Tools.applyColor((ImageView)backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
    }

    private void openApp(String id) {
        // The app is reloaded from the repository and stamped with the current time as last opened
        // before being saved.
        app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(id);
        app.last_opened = new Date();
        valrerenContext.getDatabaseManager().getAppRepository().update(app);
        AppPreferences pref = valrerenContext.getAppPref();
        // The same preferences object is reset, then set back after the context reset, so it keeps
        // serving the new app.
        pref.reset();
        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        // Token, private config and update checks are cleared before the new app's configuration
        // is loaded, so nothing from the previous app carries over.
        valrerenContext.resetCheckForUpdates();
        valrerenContext.setAppPref(pref);
        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(false);
        // Private config is loaded before public config, both keyed by the app name, after all
        // resets so they are not wiped.
        valrerenContext.loadLocalPrivateAppConfig(app.name);
        valrerenContext.loadLocalPublicAppConfig(app.name);
        Intent i = new Intent(this, MainActivity.class);
        // MainActivity receives the app name to load, and this screen closes so back does not
        // return here.
        i.putExtra("load_app", app.name);
        startActivity(i);
        finish();
    }

    private void toggleButton() {
        // Exactly one of the two buttons is ever visible: download when the app is missing, open
        // when it is present.
        if (ValrerenContext.getInstance().isAppDownloaded(app.name)) {
            downloadButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return null;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        switch (taskId) {
            case ApiTaskFragment.ACTION_DOWNLOAD_APP:
                // After task 41 the buttons are switched first, then the app opens right away
                // unless the task ended with an error.
                toggleButton();
                if (exception != null)
                    break;
                openApp(app.id);
                break;
        }
    }
}
