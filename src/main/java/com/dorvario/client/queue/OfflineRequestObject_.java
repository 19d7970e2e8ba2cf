/*
 * Describes the OfflineRequestObject entity to the ObjectBox runtime: its names, numeric entity
 * id, properties, id property, cursor factory and id getter. Each interface method returns one of
 * the static constants, so all callers share the same objects. OfflineRequestObjectCursor reads
 * property ids from these constants when writing, and MyObjectBox registers __INSTANCE when
 * building the store.
 */
package com.dorvario.client.queue;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.HashMap;

public final class OfflineRequestObject_ implements EntityInfo<OfflineRequestObject> {

    public static final String __DB_NAME = "OfflineRequestObject";

    /**
     * Must equal the entity id declared in MyObjectBox's model.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "OfflineRequestObject";

    public static final Class<OfflineRequestObject> __ENTITY_CLASS = OfflineRequestObject.class;

    public static final CursorFactory<OfflineRequestObject> __CURSOR_FACTORY = new OfflineRequestObjectCursor.Factory();

    static final OfflineRequestObjectIdGetter __ID_GETTER = new OfflineRequestObjectIdGetter();

    /**
     * __INSTANCE is initialised before the Property fields below because each of them takes it as
     * its owning entity. If it were moved after them, they would be built with null.
     */
    public final static OfflineRequestObject_ __INSTANCE = new OfflineRequestObject_();


    /**
     * The arguments are the position in __ALL_PROPERTIES, the model property id, the stored type
     * and the name. parameters is stored as a String while the entity holds a HashMap, and
     * ObjectBoxOfflineObjectConverter translates between them.
     */
    public final static io.objectbox.Property<OfflineRequestObject> parameters = new io.objectbox.Property<>(__INSTANCE, 0, 9, String.class, "parameters",false, "parameters", ObjectBoxOfflineObjectConverter.class, HashMap.class);
    /**
     * The second number is the property id MyObjectBox assigns. For example, requestTag is 13 both
     * here and there, and that is also the id the cursor passes to its collect calls.
     */
    public final static io.objectbox.Property<OfflineRequestObject> requestTag = new io.objectbox.Property<>(__INSTANCE, 1, 13, String.class, "requestTag");
    public final static io.objectbox.Property<OfflineRequestObject> pathOfFileToUpload = new io.objectbox.Property<>(__INSTANCE, 2, 14, String.class, "pathOfFileToUpload");
    public final static io.objectbox.Property<OfflineRequestObject> requestName = new io.objectbox.Property<>(__INSTANCE, 3, 2, String.class, "requestName");
    public final static io.objectbox.Property<OfflineRequestObject> url = new io.objectbox.Property<>(__INSTANCE, 4, 3, String.class, "url");
    public final static io.objectbox.Property<OfflineRequestObject> needsAuthentication = new io.objectbox.Property<>(__INSTANCE, 5, 4, boolean.class, "needsAuthentication");
    public final static io.objectbox.Property<OfflineRequestObject> lazySending = new io.objectbox.Property<>(__INSTANCE, 6, 5, boolean.class, "lazySending");
    public final static io.objectbox.Property<OfflineRequestObject> showOfflineMessage = new io.objectbox.Property<>(__INSTANCE, 7, 11, boolean.class, "showOfflineMessage");
    public final static io.objectbox.Property<OfflineRequestObject> loadingMessage = new io.objectbox.Property<>(__INSTANCE, 8, 8, int.class, "loadingMessage");
    /**
     * Only id passes true as the id flag, which makes it the entity's identifier and the property
     * getIdProperty returns.
     */
    public final static io.objectbox.Property<OfflineRequestObject> id = new io.objectbox.Property<>(__INSTANCE, 9, 1, long.class, "id", true, "id");

    /**
     * The order here must follow the ordinals given to each Property, 0 through 9.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<OfflineRequestObject>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            parameters,
            requestTag,
            pathOfFileToUpload,
            requestName,
            url,
            needsAuthentication,
            lazySending,
            showOfflineMessage,
            loadingMessage,
            id
    };

    public final static io.objectbox.Property<OfflineRequestObject> __ID_PROPERTY = id;

    @Override
    public Class<OfflineRequestObject> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public java.lang.String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public io.objectbox.Property<OfflineRequestObject>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<OfflineRequestObject> getIdProperty() {
        return __ID_PROPERTY;

    }

    @Override
    public IdGetter<OfflineRequestObject> getIdGetter() {
        return __ID_GETTER;

    }

    @Override
    public CursorFactory<OfflineRequestObject> getCursorFactory() {
        return __CURSOR_FACTORY;

    }

    @Override
    public java.lang.String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the id through the entity's getter; the cursor's getId delegates here through
     * __ID_GETTER.
     */
    static final class OfflineRequestObjectIdGetter implements IdGetter<OfflineRequestObject> {
        @Override
        public long getId(OfflineRequestObject object) {
            return object.getId();
        }
    }

}
