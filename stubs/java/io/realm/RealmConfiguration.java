/*
 * Stand-in for Realm's RealmConfiguration (io.realm). Realm's Java API is not served for the JVM
 * (its engine is native), so an in-memory store replaces it. A configuration names a store (one
 * per name for the process), its schema version and the migration to run when that version rises.
 */
package io.realm;

import android.content.Context;

public final class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    String getName() {
        return name;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion = 0;
        private RealmMigration migration;

        /**
         * The store lives in memory, so the Context (the real one finds its files folder) is
         * only taken as the callers give it.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
