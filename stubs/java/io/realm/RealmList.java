/*
 * Stand-in for io.realm.RealmList (see Realm.java): a plain list, so Gson can fill it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
