/*
 * Realm migration that makes no schema changes and only sets DialsApplication.IS_MIGRATION_NEEDED
 * whenever Realm runs it.
 */
package com.telrorex.dials.model.db;

import com.telrorex.dials.model.application.DialsApplication;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class DBMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        realm.getSchema();

        DialsApplication.IS_MIGRATION_NEEDED = true;
    }
}
