/*
 * Describes the Group entity to ObjectBox: its name, its entity id, five property descriptors, the
 * id getter and the cursor factory from GroupCursor. Unlike GroupAction_, it has no foreign-key
 * property of its own. Its two relations, waypoints and groupActions, are ToMany backlinks that
 * find WaypointDB and GroupAction rows whose groupDBId holds this group's id. The static block
 * builds both once __INSTANCE and the target metadata exist.
 */
package com.caltelin.tabgame.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "Group".
 */
public final class Group_ implements EntityInfo<Group> {
    public static final String __DB_NAME = "Group";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "Group";

    public static final Class<Group> __ENTITY_CLASS = Group.class;

    public static final CursorFactory<Group> __CURSOR_FACTORY = new GroupCursor.Factory();

    static final GroupIdGetter __ID_GETTER = new GroupIdGetter();

    /**
     * Created before the Property fields, which take it as their owner while the class
     * initializes.
     */
    public static final Group_ __INSTANCE = new Group_();

    public static final Property<Group> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * groupId is a long here, so GroupCursor passes it through a long slot of collect313311.
     */
    public static final Property<Group> groupId = new Property<>(__INSTANCE, 1, 2, long.class, "groupId");

    public static final Property<Group> groupName = new Property<>(__INSTANCE, 2, 3, String.class, "groupName");

    public static final Property<Group> fallbackGroup = new Property<>(__INSTANCE, 3, 4, int.class, "fallbackGroup");

    /**
     * Stored as a boolean; GroupCursor writes 1 or 0 for it.
     */
    public static final Property<Group> isActive = new Property<>(__INSTANCE, 4, 5, boolean.class, "isActive");

    @SuppressWarnings("unchecked")
    public static final Property<Group>[] __ALL_PROPERTIES = new Property[]{
            id,
            groupId,
            groupName,
            fallbackGroup,
            isActive
    };

    public static final Property<Group> __ID_PROPERTY = id;

    /**
     * Assigned in the static block. Each RelationInfo pairs a getter for the list on Group with
     * the target's groupDBId property and a getter for the target's groupDB ToOne. Reads can thus
     * query targets by id, and writes can set that ToOne to this group.
     */
    public static final RelationInfo<Group, WaypointDB> waypoints;

    /**
     * Built the same way as waypoints, with GroupAction_.groupDBId as the backing property.
     */
    public static final RelationInfo<Group, GroupAction> groupActions;

    @Override
    public Class<Group> getEntityClass() {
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
    public Property<Group>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Group> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Group> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Group> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Group";
    }

    static final class GroupIdGetter implements IdGetter<Group> {
        @Override
        public long getId(Group group) {
            return group.getId();
        }
    }

    static {
        // ToMany relation waypoints, backed by WaypointDB.groupDB.
        waypoints = new RelationInfo<>(__INSTANCE, WaypointDB_.__INSTANCE,
                new ToManyGetter<Group>() {
                    @Override

                    public List<WaypointDB> getToMany(Group group) {
                        // Returns the entity's own list field rather than a copy, so relation
                        // changes act on the Group's list.
                        return group.waypoints;
                    }
                }
        , WaypointDB_.groupDBId, new ToOneGetter<WaypointDB>() {
                            @Override

                            public ToOne<Group> getToOne(WaypointDB entity) {
                                return entity.groupDB;
                            }
                        }
        );
        // ToMany relation groupActions, backed by GroupAction.groupDB.
        groupActions = new RelationInfo<>(__INSTANCE, GroupAction_.__INSTANCE,
                new ToManyGetter<Group>() {
                    @Override

                    public List<GroupAction> getToMany(Group group) {
                        return group.groupActions;
                    }
                }
        , GroupAction_.groupDBId, new ToOneGetter<GroupAction>() {
                            @Override

                            public ToOne<Group> getToOne(GroupAction entity) {
                                return entity.groupDB;
                            }
                        }
        );
    }
}
