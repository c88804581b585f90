package com.valreren.app.utils;

import android.content.Intent;

import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.sso.SsoLoginActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Access gate run at the end of every ValrerenActionBarActivity.onCreate. An app with an app
 * password sends the user to AppPasswordActivity, whose next step syncs the current event, once
 * there is a current event and until the password has been accepted; a private
 * app, or a private section, sends a user who is not logged in to LoginActivity, which reopens
 * the section afterwards (from_section). The screen that was refused is closed and init returns
 * false; the screens that take part in getting in are never gated.
 */
public class Bootstrap {

    private static final Set<String> OPEN_SCREENS = new HashSet<>(Arrays.asList(
            LoginActivity.class.getSimpleName(), AppPasswordActivity.class.getSimpleName(),
            OtherServiceActivity.class.getSimpleName(), SsoLoginActivity.class.getSimpleName(),
            "RegisterActivity", "ResendActivationActivity", "AcceptTermOfUseActivity"));

    public static boolean init(ValrerenActionBarActivity activity) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        if (OPEN_SCREENS.contains(activity.getClass().getSimpleName()) || Boolean.TRUE.equals(valrerenContext.isGlobalMode())) {
            return true;
        }
        App app = valrerenContext.getApp();
        if (app == null) {
            return true;
        }
        User user = valrerenContext.getUserManager().getUser();
        boolean logged = user != null && Boolean.TRUE.equals(user.getLogged());

        Intent intent = null;
        if (Boolean.TRUE.equals(app.hasAppPassword) && valrerenContext.getCurrentAppEvent() != null
                && (user == null || user.getGlobalPassword() == null)) {
            intent = new Intent(activity, AppPasswordActivity.class);
        } else if (!logged && Boolean.TRUE.equals(app.privateApp)) {
            intent = new Intent(activity, LoginActivity.class);
        } else if (!logged && activity.getSection() != null && Boolean.FALSE.equals(activity.getSection().isPublic)) {
            intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(ValrerenActionBarActivity.FROM_SECTION, activity.getSection().id);
        }
        if (intent == null) {
            return true;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        return false;
    }
}
