// Stand-in for ObjectBox: a built query, run on the entities of its Box each time it is used.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query<T> {

    private final Box<T> box;
    private final QueryFilter<T> condition;
    private final Comparator<T> order;

    Query(Box<T> box, QueryFilter<T> condition, Comparator<T> order) {
        this.box = box;
        this.condition = condition;
        this.order = order;
    }

    /** In id order unless the query was given an order. */
    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (T entity : box.getAll()) {
            if (condition.keep(entity)) {
                result.add(entity);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    /** Null when nothing matches. */
    public T findFirst() {
        List<T> result = find();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return find().size();
    }

    public void forEach(QueryConsumer<T> consumer) {
        for (T entity : find()) {
            consumer.accept(entity);
        }
    }

    public PropertyQuery property(Property<T> property) {
        return new PropertyQuery(this, property);
    }
}
