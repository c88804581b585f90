/*
 * Base fragment that holds the category-id argument key and a flag telling whether the fragment is
 * new or rebuilt from saved state. The flag starts true, is saved as false, and is read back in
 * onActivityCreated, so a recreated fragment sees false.
 */
package com.valreren.app.fragment.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ValrerenBaseFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";
    private static final String KEY_FIRST_TIME_FRAGMENT_CREATED = "KEY_FIRST_TIME_FRAGMENT_CREATED";
    protected Boolean firstTimeFragmentCreated = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false when the key is absent.
            firstTimeFragmentCreated = savedInstanceState.getBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The assignment sets the live field to false as well as storing false, so the running
        // instance also stops counting as first-time after any save.
        outState.putBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED, firstTimeFragmentCreated = false);
    }

}
