// Stand-in for ObjectBox: holds the entity objects themselves by id, in id order; put runs the generated cursor for ids and relations.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class Box<T> {

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final TreeMap<Long, T> entities = new TreeMap<>();
    private long nextId = 1;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    /**
     * An entity with id 0 gets the next free id, any other id is kept. The generated cursor writes
     * the id back, puts unsaved to-one targets and applies to-many changes.
     */
    public long put(T entity) {
        synchronized (store) {
            long id = entityInfo.getIdGetter().getId(entity);
            if (id == 0) {
                id = nextId++;
            } else {
                // This stub moves its id sequence past a caller-chosen id, whereas ObjectBox
                // rejects an id at or above its sequence unless ids are assignable.
                nextId = Math.max(nextId, id + 1);
            }
            // The cursor handle is the id this put assigns: the stand-in's collect calls return it.
            long assignedId = entityInfo.getCursorFactory().createCursor(null, id, store).put(entity);
            entities.put(assignedId, entity);
            return assignedId;
        }
    }

    public void put(Collection<T> entities) {
        synchronized (store) {
            for (T entity : entities) {
                put(entity);
            }
        }
    }

    /** Null when no entity has this id. */
    public T get(long id) {
        synchronized (store) {
            return entities.get(id);
        }
    }

    public List<T> getAll() {
        synchronized (store) {
            return new ArrayList<>(entities.values());
        }
    }

    public long count() {
        synchronized (store) {
            return entities.size();
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public boolean remove(long id) {
        synchronized (store) {
            return entities.remove(id) != null;
        }
    }

    public boolean remove(T entity) {
        return remove(entityInfo.getIdGetter().getId(entity));
    }

    public void removeAll() {
        synchronized (store) {
            entities.clear();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
