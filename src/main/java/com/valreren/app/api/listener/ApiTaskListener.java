package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * Receives the start, messages, progress and result of an ApiTask.
 */
public interface ApiTaskListener {

    void onTaskStarted();

    void onTaskFinished(Integer action, Object result, ApiException error);

    void setMessage(String message);

    void setProgress(int total, int done);
}
