package com.valreren.app.application;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import com.google.firebase.provider.FirebaseInitProvider;
import com.j256.ormlite.dao.DaoManager;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The application under Robolectric, which builds a new one for every test but keeps the classes, so their
 * statics, loaded. Each test is a new process: the statics the app keeps go back to their start values, then
 * what the device does before Application.onCreate is done (it creates the manifest's content providers;
 * Robolectric creates none), then the app starts.
 */
public class TestValrerenApplication extends ValrerenApplication {
    private static final String[] PROCESS_STATE = {
            "com.valreren.app.application.ValrerenContext", "app.util.RequestManager", "app.util.AppDatabaseHelper",
            "com.valreren.app.activity.HomeActivity", "com.valreren.app.manager.SurveyManager",
            "com.valreren.app.activity.SurveyDetail2Activity", "com.valreren.app.fragment.ScreenSlidePageFragment",
            "com.j256.ormlite.android.apptools.OpenHelperManager"};

    @Override
    public void onCreate() {
        try {
            for (String name : PROCESS_STATE) reset(Class.forName(name));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DaoManager.clearCache();
        ValrerenApplication.bus = new MainThreadBus();
        attach(new FirebaseInitProvider(), "com.valreren.app.firebaseinitprovider");
        attach(new PicassoProvider(), "com.valreren.app.com.squareup.picasso");
        super.onCreate();
    }

    private static void reset(Class<?> type) throws IllegalAccessException {
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            if (t == boolean.class || t == Boolean.class) f.set(null, false);
            else if (t == int.class) f.setInt(null, 0);
            else if (t == HashMap.class) f.set(null, new HashMap<>());
            else if (!t.isPrimitive() && !f.getName().equals("logger")) f.set(null, null);
        }
    }

    private void attach(ContentProvider provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = getPackageName();
        info.name = provider.getClass().getName();
        provider.attachInfo(this, info);
    }
}
