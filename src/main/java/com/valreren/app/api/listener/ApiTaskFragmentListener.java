package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Activity hosting an ApiTaskFragment; the fragment hands each task result on to it.
 */
public interface ApiTaskFragmentListener {

    void onTaskFinished(Integer action, Object result, ApiException error);

    ApiTaskFragment getApiTaskFragment();
}
