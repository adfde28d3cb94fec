/*
 * Stand-in for Realm's RealmResults (the served Realm runs only on Android's native libraries):
 * the objects a query found, in the order they were stored.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> found;

    RealmResults(Realm realm, List<E> found) {
        this.realm = realm;
        this.found = found;
    }

    @Override
    public E get(int location) {
        return found.get(location);
    }

    @Override
    public int size() {
        return found.size();
    }

    /** Removes the first found object from the store; false when nothing was found. */
    public boolean deleteFirstFromRealm() {
        if (found.isEmpty()) {
            return false;
        }
        realm.remove(found.remove(0));
        return true;
    }
}
