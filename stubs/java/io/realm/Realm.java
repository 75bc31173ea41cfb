/*
 * Stand-in for Realm's Realm class (io.realm, the 0.8x API). Realm's engine is native and not
 * served for the JVM, so this keeps the app's data in memory (RealmStore): one store per
 * configuration name for the process, holding the app's model objects themselves. Only the
 * members the app calls are here.
 */
package io.realm;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A handle on a store, used on the thread that opened it. Each getInstance gives a new handle, so
 * handles nest on one thread. One write transaction at a time runs across all threads: it is held
 * by the thread that began it, and other writers wait. close() on the handle that began a
 * transaction discards it (as cancelTransaction does) and frees the lock.
 */
public final class Realm {
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    /** Objects this handle's queries handed out, so that a transaction it begins can undo them. */
    private final Set<RealmObject> handedOut = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(defaultConfiguration);
    }

    /**
     * Opens the configuration's store; a schema version above the store's runs the migration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    /** Waits until no other thread holds a write transaction. */
    public void beginTransaction() {
        store.begin(this);
        store.saveRows(handedOut);
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Undoes the open transaction's changes; does nothing when none is open. */
    public void cancelTransaction() {
        store.cancel();
    }

    public void close() {
        if (store.isOwner(this)) {
            store.cancel();
        }
        handedOut.clear();
    }

    /**
     * Stores the object and the objects it links to, each under its @PrimaryKey value: a stored
     * row with that key takes the new values, otherwise a new row is made. Returns the stored row.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.copy(object);
    }

    /** Deletes every row of the class. */
    public void clear(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    RealmStore store() {
        return store;
    }

    void handOut(Collection<? extends RealmObject> rows) {
        handedOut.addAll(rows);
        store.saveRows(rows);
    }
}
