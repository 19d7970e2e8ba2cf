// Stand-in for ObjectBox: collects the entities of a generated MyObjectBox and builds an in-memory BoxStore.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStoreBuilder {

    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();

    /**
     * The model is ignored here, unlike ObjectBox.
     */
    public BoxStoreBuilder(byte[] model) {
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfos.put(entityInfo.getEntityClass(), entityInfo);
    }

    /** The store lives in memory, so it needs no files from the context. */
    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    public BoxStore build() {
        return new BoxStore(entityInfos);
    }
}
