/*
 * Otto event bus that runs every subscriber on the Android main thread and keeps its own record of
 * registered objects. A repeated register, or an unregister of an object it never registered, is
 * logged and not passed to the underlying Bus.
 */
package com.valreren.app.application;

import android.os.Handler;
import android.os.Looper;

import com.valreren.app.utils.Tools;
import com.squareup.otto.Bus;

import java.util.HashMap;

public class MainThreadBus extends Bus {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    HashMap<Object,Boolean> registeredObjects = new HashMap<>();

    @Override
    public void post(final Object event) {
        // A post on the main thread is delivered before post returns. From any other thread it is
        // queued on the main looper, so subscribers run later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }

    @Override
    public void register(Object object) {
        // Objects are keyed by equals and hashCode. The entry is removed only by unregister, so a
        // second register is rejected until then.
        if (!registeredObjects.containsKey(object)) {
            super.register(object);
            registeredObjects.put(object,true);
        } else {
            String msg = String.format("la clase %s esta intentando registrarse sin haber sido eliminada antes",object.getClass());
            Tools.logErrorMessage(msg);
        }
    }

    @Override
    public void unregister(Object object) {
        if (registeredObjects.containsKey(object)) {
            super.unregister(object);
            registeredObjects.remove(object);
        } else {
            String msg = String.format("la clase %s esta intentando quitarse del registro sin haber sido registrada antes",object.getClass());
            Tools.logErrorMessage(msg);
        }
    }
}
