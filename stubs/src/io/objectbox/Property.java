// Stand-in for ObjectBox: an entity property; queries read it from the entity field of the same name, through its converter if any.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

@SuppressWarnings("rawtypes")
public class Property<ENTITY> {

    /** The model property id. */
    public final int id;
    /** The entity field holding the value. */
    public final String name;
    public final Class<? extends PropertyConverter> converterClass;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    /** A virtual property (a to-one relation id) has no field of its own. */
    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isVirtual) {
        // isVirtual is dropped in this stub; ObjectBox keeps it on the property.
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, dbName, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName,
                    Class<? extends PropertyConverter> converterClass, Class<?> customType) {
        this.id = id;
        this.name = name;
        this.converterClass = converterClass;
    }
}
