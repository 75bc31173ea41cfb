/*
 * Part of the stand-in for Realm's Java API (io.realm), whose engine is native and not served for
 * the JVM. Not a Realm class: this is the in-memory store behind Realm, RealmQuery and
 * RealmResults. It keeps the app's own model objects as rows (one table per class, keyed by the
 * @PrimaryKey field), lets one thread at a time hold the write transaction, undoes a cancelled
 * one, and calls the change listeners after a commit.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store per configuration name, for the life of the process.
 *
 * <p>Rows are the stored objects themselves: queries hand them out, and fields set on them stick.
 * A write transaction is the store's write lock, held by the thread that began it. While it is
 * held, the store notes the table and field values it is about to change, and the values of every
 * object handed out to that thread (or, before the transaction began, to the Realm that began it),
 * so that cancelTransaction or close can put them back. Readers on other threads see writes as
 * they happen.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private long schemaVersion;
    /** Rows of each class in insertion order, keyed by primary key value. */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** The Realm that began the open transaction; its close discards it. */
    private Realm owner;
    /** Tables and field values as they were before the open transaction changed them. */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables = new HashMap<>();
    private final Map<RealmObject, Object[]> savedRows = new IdentityHashMap<>();
    /** Classes whose rows were inserted, updated or deleted in the open transaction. */
    private final Set<Class<?>> touched = new HashSet<>();
    /** Raised on every change of the tables; RealmResults run their query again when it moves. */
    private long version;
    private final List<Listener> listeners = new ArrayList<>();

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Returns the configuration's store, making it at the configuration's schema version. A
     * configuration with a higher schema version runs its migration once and raises the version.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getName());
            if (store == null) {
                store = new RealmStore(configuration.getSchemaVersion());
                STORES.put(configuration.getName(), store);
            } else if (configuration.getSchemaVersion() > store.schemaVersion) {
                if (configuration.getMigration() != null) {
                    configuration.getMigration().migrate(new DynamicRealm(), store.schemaVersion,
                            configuration.getSchemaVersion());
                }
                store.schemaVersion = configuration.getSchemaVersion();
            }
            return store;
        }
    }

    // ---- transactions

    /** Waits for the write lock. A thread that already holds it may not begin again. */
    void begin(Realm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        writeLock.lock();
        synchronized (this) {
            owner = realm;
        }
    }

    synchronized boolean isOwner(Realm realm) {
        return owner == realm && writeLock.isHeldByCurrentThread();
    }

    /** Keeps the changes, frees the lock and calls the listeners of the classes that changed. */
    void commit() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        List<Listener> toCall = new ArrayList<>();
        synchronized (this) {
            Set<Class<?>> changed = new HashSet<>(touched);
            for (Map.Entry<RealmObject, Object[]> saved : savedRows.entrySet()) {
                if (!Arrays.equals(saved.getValue(), values(saved.getKey()))) {
                    changed.add(saved.getKey().getClass());
                }
            }
            for (Listener listener : listeners) {
                if (changed.contains(listener.clazz)) {
                    toCall.add(listener);
                }
            }
            version++;
            endTransaction();
        }
        writeLock.unlock();
        for (Listener listener : toCall) {
            if (listener.handler != null) {
                listener.handler.post(listener.listener::onChange);
            } else {
                listener.listener.onChange();
            }
        }
    }

    /** Puts back what the open transaction changed and frees the lock; does nothing without one. */
    void cancel() {
        if (!writeLock.isHeldByCurrentThread()) {
            return;
        }
        synchronized (this) {
            for (Map.Entry<RealmObject, Object[]> saved : savedRows.entrySet()) {
                List<Field> fields = fields(saved.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), saved.getKey(), saved.getValue()[i]);
                }
            }
            tables.putAll(savedTables);
            version++;
            endTransaction();
        }
        writeLock.unlock();
    }

    private void endTransaction() {
        owner = null;
        savedTables.clear();
        savedRows.clear();
        touched.clear();
    }

    /** Notes the values of rows handed out to the thread holding the write transaction. */
    void saveRows(Collection<? extends RealmObject> rows) {
        if (writeLock.isHeldByCurrentThread()) {
            synchronized (this) {
                for (RealmObject row : rows) {
                    saveRow(row);
                }
            }
        }
    }

    private void saveRow(RealmObject row) {
        if (!savedRows.containsKey(row)) {
            savedRows.put(row, values(row));
        }
    }

    private void saveTable(Class<?> clazz) {
        if (!savedTables.containsKey(clazz)) {
            savedTables.put(clazz, new LinkedHashMap<>(table(clazz)));
        }
    }

    private void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- rows

    synchronized long version() {
        return version;
    }

    /** The rows of a class now, in insertion order. */
    synchronized List<RealmObject> rows(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table.values());
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /**
     * Stores the object's values under its primary key: into the row already stored there (so
     * links to that row see them), or into a new row. Linked objects are stored the same way and
     * the row links to the stored ones. An object that is itself the stored row stays as it is.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copy(E object) {
        checkWrite();
        return (E) copy(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    private RealmObject copy(RealmObject object, Map<RealmObject, RealmObject> copied) {
        RealmObject stored = copied.get(object);
        if (stored != null) {
            return stored;
        }
        Class<?> clazz = object.getClass();
        Field primaryKey = primaryKey(clazz);
        Object key = primaryKey == null ? new Object() : get(primaryKey, object);
        stored = table(clazz).get(key);
        if (stored == object) {
            return object;
        }
        if (stored == null) {
            saveTable(clazz);
            stored = newRow(clazz);
            table(clazz).put(key, stored);
        } else {
            saveRow(stored);
        }
        touched.add(clazz);
        version++;
        copied.put(object, stored);
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, copied);
            }
            set(field, stored, value);
        }
        return stored;
    }

    /** Deletes these rows of a class; links to them from other rows become null. */
    synchronized void delete(Class<?> clazz, Collection<? extends RealmObject> rows) {
        checkWrite();
        if (rows.isEmpty() || !tables.containsKey(clazz)) {
            return;
        }
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        gone.addAll(rows);
        saveTable(clazz);
        table(clazz).values().removeIf(gone::contains);
        touched.add(clazz);
        version++;
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            for (Field field : fields(table.getKey())) {
                if (!field.getType().isAssignableFrom(clazz)) {
                    continue;
                }
                for (RealmObject row : table.getValue().values()) {
                    if (gone.contains(get(field, row))) {
                        saveRow(row);
                        set(field, row, null);
                        touched.add(table.getKey());
                    }
                }
            }
        }
    }

    synchronized void clear(Class<?> clazz) {
        delete(clazz, rows(clazz));
    }

    // ---- change listeners

    /** The listener runs on the Looper of the thread that adds it, or on the committing thread. */
    synchronized void addListener(RealmResults<?> results, Class<?> clazz, RealmChangeListener listener) {
        Looper looper = Looper.myLooper();
        listeners.add(new Listener(results, clazz, listener, looper == null ? null : new Handler(looper)));
    }

    synchronized void removeListeners(RealmResults<?> results) {
        listeners.removeIf(listener -> listener.results == results);
    }

    private static final class Listener {
        final RealmResults<?> results;
        final Class<?> clazz;
        final RealmChangeListener listener;
        final Handler handler;

        Listener(RealmResults<?> results, Class<?> clazz, RealmChangeListener listener, Handler handler) {
            this.results = results;
            this.clazz = clazz;
            this.listener = listener;
            this.handler = handler;
        }
    }

    // ---- columns: the model class's own fields

    /** The stored fields of a model class: all but static, transient and @Ignore ones. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The fields along a path of field names such as "calendar.uid", checked against the model. */
    static Field[] path(Class<?> clazz, String path) {
        String[] names = path.split("\\.");
        Field[] chain = new Field[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            for (Field field : fields(type)) {
                if (field.getName().equals(names[i])) {
                    chain[i] = field;
                }
            }
            if (chain[i] == null) {
                throw new IllegalArgumentException("Field '" + names[i] + "' does not exist in " + type.getSimpleName());
            }
            type = chain[i].getType();
        }
        return chain;
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(RealmObject row) {
        List<Field> fields = fields(row.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(fields.get(i), row);
        }
        return values;
    }

    private static RealmObject newRow(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a no-argument constructor", e);
        }
    }
}
