package com.telrorex.dials.model.application;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * DialsApplication as Robolectric runs it for tests (it picks Test + the manifest's application
 * class by name). Robolectric runs many app starts in one class loader, where a device gives each
 * its own process: after each test this clears what a new process would not have, Parse's
 * initialisation, the in-memory Realm stores and EventBus's registrations.
 */
public class TestDialsApplication extends DialsApplication implements TestLifecycleApplication {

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
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
