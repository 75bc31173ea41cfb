/*
 * Stand-in for Realm's RealmMigration (io.realm). Realm's Java API is not served for the JVM (its
 * engine is native), so an in-memory store replaces it: opening a configuration whose schema
 * version is above the store's runs the configuration's migration once.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
