/*
 * Stand-in for Realm's RealmResults (io.realm, the 0.8x API). Realm's engine is native and not
 * served for the JVM, so this is a list of the stored model objects a query matched. It runs its
 * query again after the store changes, so it stays live enough: clear() deletes its rows, and an
 * iteration goes over the rows as they were when it began.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmQuery<E> query;
    /** The field path to sort by, ascending, or null for stored order. */
    private final Field[] sortPath;
    private List<E> rows;
    private long version;

    RealmResults(Realm realm, Class<E> clazz, RealmQuery<E> query, Field[] sortPath) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
        this.sortPath = sortPath;
    }

    /** The rows, found again when the store changed since they were last found. */
    List<E> rows() {
        long current = realm.store().version();
        if (rows == null || current != version) {
            List<E> found = query.select();
            if (sortPath != null) {
                found.sort((a, b) -> compare(RealmQuery.valueOf(a, sortPath), RealmQuery.valueOf(b, sortPath)));
            }
            rows = Collections.unmodifiableList(found);
            version = current;
            realm.handOut(rows);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public E first() {
        return rows().get(0);
    }

    public E last() {
        List<E> all = rows();
        return all.get(all.size() - 1);
    }

    /** A query over these results. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    /** Deletes these rows from the store; needs the write transaction. */
    @Override
    public void clear() {
        realm.store().delete(clazz, rows());
    }

    /** onChange runs after each commit that changed rows of this class. */
    public void addChangeListener(RealmChangeListener listener) {
        realm.store().addListener(this, clazz, listener);
    }

    public void removeChangeListeners() {
        realm.store().removeListeners(this);
    }
}
