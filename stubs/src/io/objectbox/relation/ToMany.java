// Stand-in for ObjectBox: a to-many backlink; once its source entity is put, the list is read from the store (the targets whose to-one points back).
package io.objectbox.relation;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ToMany<TARGET> extends AbstractList<TARGET> {

    private final Object entity;
    @SuppressWarnings("rawtypes")
    private final RelationInfo relationInfo;
    private List<TARGET> entities;
    private final List<TARGET> removed = new ArrayList<>();
    private boolean changed;

    public ToMany(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    @SuppressWarnings("unchecked")
    private List<TARGET> entities() {
        if (entities == null) {
            entities = new ArrayList<>();
            BoxStore store = ToOne.boxStoreOf(entity);
            if (store != null) {
                long sourceId = relationInfo.sourceInfo.getIdGetter().getId(entity);
                for (TARGET target : store.boxFor((Class<TARGET>) relationInfo.targetInfo.getEntityClass()).getAll()) {
                    if (backlink(target).getTargetId() == sourceId) {
                        entities.add(target);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * Only backlinks work in this stub; ObjectBox's ToMany also handles standalone to-many
     * relations.
     */
    @SuppressWarnings("unchecked")
    private ToOne<Object> backlink(TARGET target) {
        return relationInfo.backlinkToOneGetter.getToOne(target);
    }

    @Override
    public TARGET get(int index) {
        return entities().get(index);
    }

    @Override
    public int size() {
        return entities().size();
    }

    @Override
    public TARGET set(int index, TARGET element) {
        TARGET old = entities().set(index, element);
        removed.add(old);
        changed = true;
        return old;
    }

    @Override
    public void add(int index, TARGET element) {
        entities().add(index, element);
        changed = true;
    }

    @Override
    public TARGET remove(int index) {
        TARGET old = entities().remove(index);
        removed.add(old);
        changed = true;
        return old;
    }

    /**
     * Called when the source entity is put: the targets added point back to it, the ones removed
     * point nowhere, and both are put. The list is read again from the store on the next access.
     */
    @SuppressWarnings("unchecked")
    public void internalApplyToDb(BoxStore store) {
        if (changed) {
            Box<TARGET> box = store.boxFor((Class<TARGET>) relationInfo.targetInfo.getEntityClass());
            for (TARGET target : removed) {
                if (!entities.contains(target) && relationInfo.targetInfo.getIdGetter().getId(target) != 0) {
                    backlink(target).setTarget(null);
                    box.put(target);
                }
            }
            for (TARGET target : entities) {
                backlink(target).setTarget(entity);
                box.put(target);
            }
        }
        entities = null;
        removed.clear();
        changed = false;
    }
}
