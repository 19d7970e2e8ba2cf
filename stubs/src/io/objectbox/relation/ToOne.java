// Stand-in for ObjectBox: a to-one relation; once its source entity is put, the target is read back from the store by id.
package io.objectbox.relation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;

import java.lang.reflect.Field;

public class ToOne<TARGET> {

    private final Object entity;
    private final RelationInfo<?, TARGET> relationInfo;
    private TARGET target;
    private long targetId;

    public ToOne(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    /** Null when there is none, or when the target has been removed from the store. */
    public TARGET getTarget() {
        // This stub reads the store on every call, while ObjectBox reuses the loaded target as
        // long as its id stays the same.
        long id = getTargetId();
        BoxStore store = boxStoreOf(entity);
        if (id != 0 && store != null) {
            target = store.boxFor(relationInfo.targetInfo.getEntityClass()).get(id);
        }
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
        this.targetId = target == null ? 0 : idOf(target);
    }

    public long getTargetId() {
        if (target != null) {
            targetId = idOf(target);
        }
        return targetId;
    }

    /** A target that was never put must be put before the source, so that it has an id. */
    public boolean internalRequiresPutTarget() {
        return target != null && idOf(target) == 0;
    }

    public void internalPutTarget(Cursor<TARGET> targetCursor) {
        targetId = targetCursor.put(target);
    }

    private long idOf(TARGET target) {
        return relationInfo.targetInfo.getIdGetter().getId(target);
    }

    /** The store the generated cursor attached to an entity when it was put, null before. */
    static BoxStore boxStoreOf(Object entity) {
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("__boxStore");
                field.setAccessible(true);
                return (BoxStore) field.get(entity);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
