/*
 * A Realm migration that steps from the old version to the new one without touching the schema;
 * any two instances compare equal.
 */
package com.telneno.thaitvlive;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {
        realm.getSchema();

        // No schema changes between versions
        for (; oldVersion < newVersion; oldVersion++) {
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmMigrations;
    }

    @Override
    public int hashCode() {
        // The hash is constant, to match the type-only equals.
        return 37;
    }
}
