/*
 * Stand-in for Realm's RealmChangeListener (io.realm). Realm's Java API is not served for the JVM
 * (its engine is native), so an in-memory store replaces it: a listener added to RealmResults is
 * called after each commit that changed rows of the results' class.
 */
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
