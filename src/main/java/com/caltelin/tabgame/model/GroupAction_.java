/*
 * Describes the GroupAction entity to ObjectBox: its name, its entity id, the ten property
 * descriptors, the id getter and the cursor factory that GroupActionCursor supplies. Each Property
 * gets its position in __ALL_PROPERTIES and a model property id that the cursor uses to address
 * values. The trigger and solutions descriptors also name the converter and Java type that map the
 * stored int and string. The static block builds the groupDB ToOne relation info, which pairs the
 * groupDBId property with a getter for the entity's ToOne field.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.GroupTrigger;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Properties for entity "GroupAction".
 */
public final class GroupAction_ implements EntityInfo<GroupAction> {
    public static final String __DB_NAME = "GroupAction";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "GroupAction";

    public static final Class<GroupAction> __ENTITY_CLASS = GroupAction.class;

    public static final CursorFactory<GroupAction> __CURSOR_FACTORY = new GroupActionCursor.Factory();

    static final GroupActionIdGetter __ID_GETTER = new GroupActionIdGetter();

    /**
     * Must be created before the Property fields below, which take it as their owner during static
     * initialization; placed lower, it would hand them null.
     */
    public static final GroupAction_ __INSTANCE = new GroupAction_();

    /**
     * Arguments are owner, position in __ALL_PROPERTIES, model property id, Java type and name.
     * Positions run 0 to 9 while model ids do not follow them; for example, setGroupActivityTo
     * sits at position 4 with id 11.
     */
    public static final Property<GroupAction> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<GroupAction> actionId = new Property<>(__INSTANCE, 1, 2, int.class, "actionId");

    public static final Property<GroupAction> trigger = new Property<>(__INSTANCE, 2, 3, int.class, "trigger", false, "trigger", GroupTrigger.GroupTriggerConverter.class, GroupTrigger.class);

    public static final Property<GroupAction> groupId = new Property<>(__INSTANCE, 3, 4, int.class, "groupId");

    public static final Property<GroupAction> setGroupActivityTo = new Property<>(__INSTANCE, 4, 11, boolean.class, "setGroupActivityTo");

    public static final Property<GroupAction> time = new Property<>(__INSTANCE, 5, 6, long.class, "time");

    public static final Property<GroupAction> points = new Property<>(__INSTANCE, 6, 7, int.class, "points");

    public static final Property<GroupAction> waypointId = new Property<>(__INSTANCE, 7, 8, int.class, "waypointId");

    public static final Property<GroupAction> solutions = new Property<>(__INSTANCE, 8, 12, String.class, "solutions", false, "solutions", StringListConverter.class, ArrayList.class);

    /**
     * No field of this name is read from the entity: GroupActionCursor fills it from
     * groupDB.getTargetId(), and the relations here and in Group_ find targets through it.
     */
    public static final Property<GroupAction> groupDBId = new Property<>(__INSTANCE, 9, 10, long.class, "groupDBId", true);

    @SuppressWarnings("unchecked")
    public static final Property<GroupAction>[] __ALL_PROPERTIES = new Property[]{
            id,
            actionId,
            trigger,
            groupId,
            setGroupActivityTo,
            time,
            points,
            waypointId,
            solutions,
            groupDBId
    };

    public static final Property<GroupAction> __ID_PROPERTY = id;

    public static final RelationInfo<GroupAction, Group> groupDB;

    @Override
    public Class<GroupAction> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<GroupAction>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GroupAction> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GroupAction> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GroupAction> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "GroupAction";
    }

    static final class GroupActionIdGetter implements IdGetter<GroupAction> {
        @Override
        public long getId(GroupAction entity) {
            return entity.getId();
        }
    }

    static {
        // ToOne relation groupDB to Group.
        groupDB = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE, groupDBId, new ToOneGetter<GroupAction>() {
            @Override

            public ToOne<Group> getToOne(GroupAction entity) {
                return entity.groupDB;
            }
        }
        );
    }
}
