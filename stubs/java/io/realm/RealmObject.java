/*
 * Stand-in for io.realm.RealmObject (see Realm.java): the base of stored model classes. An object
 * is managed once it is in a store, and deleteFromRealm takes it out again.
 */
package io.realm;

public abstract class RealmObject {

    transient Realm.Store store;

    public final boolean isManaged() {
        return store != null;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by Realm");
        }
        synchronized (store) {
            store.table(getClass()).remove(this);
        }
        store = null;
    }
}
