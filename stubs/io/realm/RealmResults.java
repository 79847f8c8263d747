// Stand-in for Realm's RealmResults (stubs/: Realm is served by no registry and its native core
// cannot run on a JVM): the objects of one class, in the order they were created.
package io.realm;

import java.util.List;

/**
 * Only size and get, unlike Realm's RealmResults, which is a full List.
 */
public class RealmResults<E extends RealmObject> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    public E get(int location) {
        return objects.get(location);
    }
}
