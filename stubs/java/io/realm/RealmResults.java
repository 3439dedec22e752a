/*
 * Stand-in for io.realm.RealmResults (see Realm.java): the rows a query found, in order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    /** Deletes every row of these results from the store and empties the results. */
    public boolean deleteAllFromRealm() {
        for (E row : new ArrayList<>(this)) {
            if (row.isManaged()) {
                row.deleteFromRealm();
            }
        }
        boolean had = !isEmpty();
        clear();
        return had;
    }
}
