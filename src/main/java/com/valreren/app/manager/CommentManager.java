package com.valreren.app.manager;

import android.content.Context;

/**
 * Manager of the comment wall; the unread count it shows is kept in the app preferences.
 */
public class CommentManager extends BaseManager {

    public CommentManager(Context context) {
        super(context);
    }
}
