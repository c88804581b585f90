package com.valreren.app.fragment.flurry;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.FlurryTools;

import java.util.HashMap;

/**
 * Headless fragment kept by every screen for its analytics page events. The events go to Flurry
 * only when the app has a Flurry key (single-app builds read it from the private app config,
 * others from the manifest); with no key nothing is sent.
 */
public class FlurryFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void pageLogEvent(String event, HashMap<String, String> params) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        String key = valrerenContext.isSingleApp() ? valrerenContext.getPrivateAppConfig().getFlurryApiKey() : valrerenContext.getFlurryKey();
        if (key != null && key.length() > 0) {
            FlurryTools.pageLogEvent(event, params);
        }
    }
}
