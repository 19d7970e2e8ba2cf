// Stand-in for ObjectBox: an in-memory store with one Box per registered entity class; it is also the lock of all its boxes.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStore {

    private final Map<Class<?>, EntityInfo<?>> entityInfos;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(Map<Class<?>, EntityInfo<?>> entityInfos) {
        this.entityInfos = new HashMap<>(entityInfos);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> entityInfo = (EntityInfo<T>) entityInfos.get(entityClass);
            if (entityInfo == null) {
                throw new IllegalArgumentException(entityClass + " is not an entity of this store");
            }
            box = new Box<>(this, entityInfo);
            boxes.put(entityClass, box);
        }
        return box;
    }
}
