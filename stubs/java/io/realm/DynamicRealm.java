/*
 * Stand-in for io.realm.DynamicRealm (see Realm.java): the handle a migration gets.
 */
package io.realm;

public class DynamicRealm {

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
