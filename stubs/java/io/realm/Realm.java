/*
 * Stand-in for the Realm database (io.realm), written for this project: the real library needs
 * Android-only native code and a bytecode plug-in. It keeps one in-memory object store per
 * configuration name, shared by every instance and thread: a table per class, upsert by the
 * @PrimaryKey field, and the stored objects are handed out themselves, so a change made to one
 * stays changed.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();

    final Store store;
    private boolean inTransaction;

    /** The tables of one configuration; every access locks it. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

        List<RealmObject> table(Class<?> type) {
            List<RealmObject> rows = tables.get(type);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(type, rows);
            }
            return rows;
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and setDefaultConfiguration() first");
        }
        Store store = STORES.get(defaultConfiguration.getRealmFileName());
        if (store == null) {
            store = new Store();
            STORES.put(defaultConfiguration.getRealmFileName(), store);
        }
        return new Realm(store);
    }

    /** Every instance reads the shared store, so there is nothing to bring up to date. */
    public void refresh() {
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction");
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    @Override
    public void close() {
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store, type);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        Field key = primaryKey(object.getClass());
        synchronized (store) {
            if (key != null && find(object.getClass(), key, read(key, object)) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
            }
            store.table(object.getClass()).add(object);
            object.store = store;
        }
        return object;
    }

    /** Adds the object, or copies its fields onto the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        synchronized (store) {
            RealmObject stored = find(object.getClass(), key, read(key, object));
            if (stored == null) {
                store.table(object.getClass()).add(object);
                object.store = store;
                return object;
            }
            if (stored != object) {
                for (Field field : fields(object.getClass())) {
                    try {
                        field.set(stored, field.get(object));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return (E) stored;
        }
    }

    private RealmObject find(Class<?> type, Field key, Object value) {
        for (RealmObject row : store.table(type)) {
            Object rowValue = read(key, row);
            if (rowValue == null ? value == null : rowValue.equals(value)) {
                return row;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The stored fields of a model class: its own and its superclasses' up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
