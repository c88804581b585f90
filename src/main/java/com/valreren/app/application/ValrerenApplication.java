/*
 * Process-wide Android Application that holds shared static state: the event bus, a token string,
 * and a flag and timestamp updated as activities resume and pause. onCreate runs these setup steps
 * in order: exit on a rooted device, obtain ValrerenContext, delete the API token, copy the debug
 * setting into the saved preferences, record the device language, and register a connectivity
 * receiver that posts events on the bus. Below API 23 it also asks Google Play services to install
 * an updated security provider.
 */
package com.valreren.app.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.valreren.app.R;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.event.NoConnectionEvent;
import com.valreren.app.event.ReconnectionConnectionEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {


    private static boolean activityVisible = false;
    /**
     * Set when the class loads, so the getter returns a time even before any activity has resumed.
     */
    private static Long lastActivityVisibleTimeStamp = new Date().getTime();
    public static MainThreadBus bus = new MainThreadBus();
    public static String firebaseToken;


    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        // Only resume updates the timestamp; pause clears the flag but leaves the time of the last
        // resume.
        lastActivityVisibleTimeStamp = new Date().getTime();
        activityVisible = true;
    }

    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Stays null until onCreate assigns it. The language fallback in getIdentifierByLanguage reads
     * preferences through it.
     */
    protected ValrerenContext valrerenContext = null;

    public void initConfig() {

    }


    /**
     * Builds the name "raw/<table>_<lang>". For example, table "texts" and lang "fr" give
     * "raw/texts_fr". getIdentifier returns 0 when no such raw resource exists, and the name is
     * then rebuilt with the configured default language. If that is also missing, openRawResource
     * throws Resources.NotFoundException.
     */
    private InputStream getIdentifierByLanguage(String table, String lang) {

        String identifierName = String.format("raw/%s_%s",table,lang);
        int identifier = getResources().getIdentifier(
                identifierName, "raw",
                getPackageName());

        if (identifier == 0) {
            // el idioma no existe en este dispositivo, se coge el idioma por defecto de la app
            identifierName = String.format("raw/%s_%s",table,this.valrerenContext.getAppPref().config.global.defaultLaguage);

            identifier = getResources().getIdentifier(
                    identifierName, "raw",
                    getPackageName());
        }
        InputStream raw = getResources().openRawResource(identifier);

        return raw;
    }

    /**
     * A null event gives "install/files/global/images". An event whose id is "42" gives
     * "install/files/42/images".
     */
    private String getImagesSubfolder(AppEvent event) {
        String eventId = "global";

        String imagesFolder = "install/files/";

        if (event != null) {
            eventId = event.id;
        }
        imagesFolder += eventId;

        imagesFolder += "/images";

        return imagesFolder;
    }


    @Override
    public void onCreate() {
        String test = "INIT APPLICATION";
        Tools.logMessage(test);
        super.onCreate();

        // Checked before any other setup, so nothing else is initialised on a device the check
        // flags.
        if (Tools.isDeviceRooted()) {
            System.exit(0);
        }

        // The context must exist before the token deletion and the preference access below.
        this.valrerenContext = ValrerenContext.getInstance(this);

        valrerenContext.getApiManager().deleteToken();

        AppPreferences appPreferences = valrerenContext.getAppPref();


        // The manifest or config value overwrites the stored debug flag on every launch, and save
        // persists it.
        appPreferences.config.global.debug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
        appPreferences.save();

        Configuration config = getResources().getConfiguration();
        // Only the language is kept and the country is dropped. For example, en_US becomes en.
        Locale deviceLocale = new Locale(config.locale.getLanguage());
        this.valrerenContext.setDeviceLocale(deviceLocale);

        // Every screen's connection banner follows the device's connection, watched once per process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A connection gives ReconnectionConnectionEvent. No connection gives
                // NoConnectionEvent carrying the localized error text. Both go out through the
                // shared bus.
                bus.post(Tools.existConnection(context) ? new ReconnectionConnectionEvent() : new NoConnectionEvent(getString(R.string.error_no_connection)));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // If the provider install fails, the error is printed and the app keeps running without
        // the updated provider.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date, disabled, etc.
                e.printStackTrace();
                return;

            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider.
                e.printStackTrace();
                return;
            }
        }

    }



}
