/*
 * Stand-in for io.realm.RealmQuery (see Realm.java): conditions on named fields, then an optional
 * sort, evaluated over the class's table when findAll or findFirst is called.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object row);
    }

    private final Realm.Store store;
    private final Class<E> type;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm.Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, final Object value) {
        final Field field = Realm.field(type, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object rowValue = Realm.read(field, row);
                if (rowValue instanceof Number && value instanceof Number) {
                    return ((Number) rowValue).longValue() == ((Number) value).longValue();
                }
                return rowValue == null ? value == null : rowValue.equals(value);
            }
        });
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        final Field field = Realm.field(type, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object row) {
                return ((Number) Realm.read(field, row)).longValue() < value;
            }
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, final Sort sortOrder) {
        final Field field = Realm.field(type, fieldName);
        order = new Comparator<Object>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                Comparable x = (Comparable) Realm.read(field, a);
                Comparable y = (Comparable) Realm.read(field, b);
                int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.DESCENDING ? -result : result;
            }
        };
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // The results are a plain list filled once, here, so rows that are added, changed or
        // deleted later do not show up in it. Realm's own RealmResults, by contrast, update
        // themselves as the data changes.
        RealmResults<E> results = new RealmResults<>();
        synchronized (store) {
            for (RealmObject row : store.table(type)) {
                if (matches(row)) {
                    results.add((E) row);
                }
            }
        }
        if (order != null) {
            Collections.sort(results, order);
        }
        return results;
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Object row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        return true;
    }
}
