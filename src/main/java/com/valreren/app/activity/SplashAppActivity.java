/*
 * Restart entry after a session expiry (Tools.sessionExpired starts it in a new task with EXIT): it
 * routes like the launcher, so the installed app goes on to its splash.
 */
package com.valreren.app.activity;

public class SplashAppActivity extends MainActivity {
}
