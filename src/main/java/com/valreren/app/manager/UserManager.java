/*
 * Holds the signed-in User in memory and persists it as a serialized string in an
 * ObscuredSharedPreferences wrapper. In single-app mode the preference file and key are fixed;
 * otherwise both are prefixed with the active app's identifier, so each app keeps its own user.
 * The constructor loads the stored user at once, and saveUser and deleteUser update the store and
 * the in-memory copy together.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;

public class UserManager {

    public static final String USER_PREFERENCES = "com.valreren.app.Manager.USER_MANAGER";
    public static final String PREFERENCES_USER_KEY = "User";
    Context context = null;
    SharedPreferences preferences = null;
    User user = null;
    ValrerenContext valrerenContext;

    public UserManager(Context base) {
        this.context = base;
        // Must be set before the next line, because keyUserPreferences and key read the context.
        valrerenContext = ValrerenContext.getInstance();
        this.preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(keyUserPreferences(), Context.MODE_PRIVATE));

        loadUser();
    }

    private String key() {
        if (valrerenContext.isSingleApp()) {
            return PREFERENCES_USER_KEY;
        } else {
            // For example, an active app "abc" gives the key "abcUser".
            return valrerenContext.appActive().concat(PREFERENCES_USER_KEY);
        }

    }

    public boolean canSendMessage(Attendee conversationWith, AppEvent appEvent) {
        this.getUser();
        // All five must hold: messaging allowed for the app, user logged in, not writing to their
        // own attendee, and both sides permitting private messages.
        return valrerenContext.getApp().allowMessages && this.getUser().getLogged() && !conversationWith.id.equals(this.getUser().getAttendee().id) &&
                conversationWith.canOtherUsersInitPrivateMessages && this.getUser().getAttendee().canInitPrivateMessages;
    }

    public void deleteUser() {
        SharedPreferences.Editor editor = this.preferences.edit();
        User user = new User();
        // Writes an empty User's serialized form instead of removing the key, so a later loadUser
        // parses that string rather than taking the null branch.
        editor.putString(key(), user.serialize());
        editor.apply();
        this.user = new User();
    }

    public void loadUser() {
        String userString = this.preferences.getString(key(), null);

        if (userString != null) {
            this.user = User.create(userString);
        } else {
            this.user = new User();
        }
    }

    public void saveUser(User user) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key(), user.serialize());
        editor.apply();
        this.user = user;
    }

    private String keyUserPreferences() {
        // Outside single-app mode the file name and the key are the same string.
        return (valrerenContext.isSingleApp()) ? UserManager.USER_PREFERENCES : key();
    }

    /*-------------------------------------------------------------
                        GETTERS / SETTERS
     -------------------------------------------------------------*/
    public User getUser() {
        return this.user;
    }
}
