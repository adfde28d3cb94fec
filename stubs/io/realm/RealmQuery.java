/*
 * Stand-in for Realm's RealmQuery (the served Realm runs only on Android's native libraries):
 * matches the stored objects of one class by the values of their fields, named as in the model.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<Field, String> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            // Only a field declared on the model class itself is found, so a dotted link path
            // throws here, while Realm resolves it.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            conditions.put(field, value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
        }
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.snapshot()) {
            if (clazz.isInstance(object) && matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        // A fixed list, unlike Realm's live results.
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(RealmObject object) {
        try {
            for (Map.Entry<Field, String> condition : conditions.entrySet()) {
                if (!Objects.equals(condition.getKey().get(object), condition.getValue())) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
