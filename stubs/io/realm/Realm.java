// Stand-in for the Realm database (stubs/: Realm is served by no registry and its native core
// cannot run on a JVM). It keeps the objects of each realm file in this process: what a committed
// transaction created stays after close() and a later getInstance, until deleteRealmFile.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    /** Committed objects of every realm file, in the order they were created. */
    private static final Map<String, List<RealmObject>> STORE = new HashMap<String, List<RealmObject>>();

    private final String path;
    private List<RealmObject> transaction;

    private Realm(String path) {
        this.path = path;
    }

    private static String defaultPath(Context context) {
        return new File(context.getFilesDir(), DEFAULT_REALM_NAME).getAbsolutePath();
    }

    public static Realm getInstance(Context context) {
        // Each call builds a new instance, unlike Realm, which caches instances per thread.
        return new Realm(defaultPath(context));
    }

    public static boolean deleteRealmFile(Context context) {
        synchronized (STORE) {
            return STORE.remove(defaultPath(context)) != null;
        }
    }

    public void beginTransaction() {
        if (transaction != null) throw new IllegalStateException("A transaction is already in progress");
        transaction = new ArrayList<RealmObject>();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        if (transaction == null) throw new IllegalStateException("Objects can only be created inside a transaction");
        E object;
        try {
            // Gives back the plain instance, whereas Realm returns a managed proxy whose fields go
            // to the database.
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        transaction.add(object);
        return object;
    }

    public void commitTransaction() {
        if (transaction == null) throw new IllegalStateException("No transaction in progress");
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(path);
            if (objects == null) STORE.put(path, objects = new ArrayList<RealmObject>());
            objects.addAll(transaction);
        }
        transaction = null;
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        List<E> result = new ArrayList<E>();
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(path);
            if (objects != null)
                for (RealmObject object : objects)
                    if (clazz.isInstance(object)) result.add(clazz.cast(object));
        }
        // A snapshot copy, unlike Realm's live results, which follow later commits.
        return new RealmResults<E>(result);
    }

    /** An open transaction is dropped with its objects. */
    public void close() {
        transaction = null;
    }
}
