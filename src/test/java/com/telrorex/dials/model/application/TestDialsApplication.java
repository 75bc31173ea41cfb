package com.telrorex.dials.model.application;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * DialsApplication as Robolectric runs it for tests (it picks Test + the manifest's application
 * class by name). Robolectric runs many app starts in one class loader, where a device gives each
 * its own process: after each test this clears what a new process would not have, Parse's
 * initialisation, the in-memory Realm stores, EventBus's registrations and the app's singletons.
 */
public class TestDialsApplication extends DialsApplication implements TestLifecycleApplication {
    /** The static fields that hold the app's singletons and flags, as class#field. */
    private static final String[] SINGLETONS = {
            "com.telrorex.dials.controller.MainDialController#sController",
            "com.telrorex.dials.service.SyncManager#syncManager",
            "com.telrorex.dials.view.util.SocketManager#instance",
            "com.telrorex.dials.view.util.DialManager#sDialManager",
            "com.telrorex.dials.model.db.DialsEventCache#sDialsEventCache",
            "de.greenrobot.event.EventBus#defaultInstance",
            "com.telrorex.dials.view.util.DialsAlertDialog#dialog",
            "com.telrorex.dials.view.util.DialsContactAlertDialog#dialog",
            "com.telrorex.dials.view.util.DialsProgressBar#progressDialog",
            "com.telrorex.dials.view.activities.MainDialActivity#updateCalendar"};

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
            Field stores = Class.forName("io.realm.RealmStore").getDeclaredField("STORES");
            stores.setAccessible(true);
            ((Map<?, ?>) stores.get(null)).clear();
            for (String singleton : SINGLETONS) {
                String[] name = singleton.split("#");
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
