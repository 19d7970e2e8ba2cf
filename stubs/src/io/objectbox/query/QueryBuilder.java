// Stand-in for ObjectBox: collects conditions (and-ed, or-ed after or()), links, filters and orders; values are read from the entity fields.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.relation.RelationInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryBuilder<T> {

    /** Order flag: largest first. */
    public static final int DESCENDING = 1;

    private static final Map<Property<?>, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Property<?>, PropertyConverter<Object, Object>> CONVERTERS = new ConcurrentHashMap<>();

    private final Box<T> box;
    private final List<QueryFilter<T>> conditions = new ArrayList<>();
    private Comparator<T> order;
    private boolean or;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add(entity -> Boolean.valueOf(value).equals(valueOf(property, entity)));
    }

    public QueryBuilder<T> equal(Property<T> property, int value) {
        return equal(property, (long) value);
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return add(entity -> {
            Object stored = valueOf(property, entity);
            return stored instanceof Number && ((Number) stored).longValue() == value;
        });
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return add(entity -> value.equalsIgnoreCase((String) valueOf(property, entity)));
    }

    public QueryBuilder<T> notEqual(Property<T> property, long value) {
        return add(entity -> {
            Object stored = valueOf(property, entity);
            return stored instanceof Number && ((Number) stored).longValue() != value;
        });
    }

    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return add(entity -> {
            Object stored = valueOf(property, entity);
            return stored != null && !value.equalsIgnoreCase((String) stored);
        });
    }

    /** The next condition and the one before it match when either does. */
    public QueryBuilder<T> or() {
        or = true;
        return this;
    }

    /** Conditions on the returned builder apply to the to-one target, which must exist. */
    public <TARGET> QueryBuilder<TARGET> link(RelationInfo<T, TARGET> relationInfo) {
        QueryBuilder<TARGET> linked = new QueryBuilder<>(null);
        add(entity -> {
            TARGET target = relationInfo.toOneGetter.<TARGET>getToOne(entity).getTarget();
            return target != null && matches(linked.conditions, target);
        });
        return linked;
    }

    public QueryBuilder<T> filter(QueryFilter<T> filter) {
        conditions.add(filter);
        return this;
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    /** Later orders only decide between entities equal in the earlier ones; strings ignore case, null comes first. */
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<T> comparator = (a, b) -> compare(valueOf(property, a), valueOf(property, b));
        // Only DESCENDING is read, so ObjectBox flags such as CASE_SENSITIVE or NULLS_LAST have no
        // effect and strings always sort ignoring case; ascending "b", null, "A" gives null, "A",
        // "b".
        if ((flags & DESCENDING) != 0) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    public Query<T> build() {
        List<QueryFilter<T>> all = new ArrayList<>(conditions);
        return new Query<>(box, entity -> matches(all, entity), order);
    }

    private static <T> boolean matches(List<QueryFilter<T>> conditions, T entity) {
        for (QueryFilter<T> condition : conditions) {
            if (!condition.keep(entity)) {
                return false;
            }
        }
        return true;
    }

    private QueryBuilder<T> add(QueryFilter<T> condition) {
        if (or && !conditions.isEmpty()) {
            QueryFilter<T> before = conditions.remove(conditions.size() - 1);
            conditions.add(entity -> before.keep(entity) || condition.keep(entity));
        } else {
            conditions.add(condition);
        }
        or = false;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
        }
        if (a instanceof Double || a instanceof Float) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Number) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** The value as stored: the entity field named like the property, through the property's converter. */
    @SuppressWarnings("unchecked")
    static Object valueOf(Property<?> property, Object entity) {
        // The value comes by reflection from the entity object's current field, so a field changed
        // after put already counts here, whereas an ObjectBox query reads the values stored by the
        // last put.
        try {
            Field field = FIELDS.get(property);
            if (field == null) {
                field = field(entity.getClass(), property.name);
                FIELDS.put(property, field);
            }
            Object value = field.get(entity);
            if (property.converterClass == null) {
                return value;
            }
            PropertyConverter<Object, Object> converter = CONVERTERS.get(property);
            if (converter == null) {
                converter = property.converterClass.getDeclaredConstructor().newInstance();
                CONVERTERS.put(property, converter);
            }
            return converter.convertToDatabaseValue(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read property " + property.name, e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
