/*
 * Stand-in for Realm's DynamicRealm (io.realm). Realm's Java API is not served for the JVM (its
 * engine is native), so an in-memory store replaces it. It is what a RealmMigration is given when
 * a store's schema version rises, and hands out the schema.
 */
package io.realm;

public final class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
