/*
 * Stand-in for Realm's RealmSchema (io.realm). Realm's Java API is not served for the JVM (its
 * engine is native), so an in-memory store replaces it. DynamicRealm.getSchema returns it and the
 * app's migration only asks for it: the in-memory store's columns are the model classes' own
 * fields, so there is nothing in it to edit.
 */
package io.realm;

public final class RealmSchema {
    RealmSchema() {
    }
}
