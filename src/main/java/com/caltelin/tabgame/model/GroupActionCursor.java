/*
 * Writes GroupAction entities into the ObjectBox store. put first saves a pending Group target of
 * the groupDB relation, then converts the trigger and the solutions list to stored values. It
 * passes the properties to the native cursor in two collect calls and writes the resulting id back
 * to the entity. Property ids come from GroupAction_, and the nested Factory lets GroupAction_
 * hand out instances of this cursor.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.GroupTrigger;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Cursor for "GroupAction".
 */
public final class GroupActionCursor extends Cursor<GroupAction> {
    private static final GroupAction_.GroupActionIdGetter ID_GETTER = GroupAction_.__ID_GETTER;

    public GroupActionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GroupAction_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GroupAction entity) {
        return ID_GETTER.getId(entity);
    }

    /** Holds {@link GroupTrigger} <-> integer converter. */
    private final GroupTrigger.GroupTriggerConverter triggerConverter = new GroupTrigger.GroupTriggerConverter();

    /** Holds ArrayList <-> string converter. */
    private final StringListConverter solutionsConverter = new StringListConverter();

    /**
     * Copied once from GroupAction_; each collect call identifies a value by these ids, so they
     * must match the ids declared there.
     */
    private static final int __ID_actionId = GroupAction_.actionId.id;
    private static final int __ID_trigger = GroupAction_.trigger.id;
    private static final int __ID_groupId = GroupAction_.groupId.id;
    private static final int __ID_setGroupActivityTo = GroupAction_.setGroupActivityTo.id;
    private static final int __ID_time = GroupAction_.time.id;
    private static final int __ID_points = GroupAction_.points.id;
    private static final int __ID_waypointId = GroupAction_.waypointId.id;
    private static final int __ID_solutions = GroupAction_.solutions.id;
    private static final int __ID_groupDBId = GroupAction_.groupDBId.id;

    @Override
    public final long put(GroupAction entity) {
        ToOne<Group> groupDB = entity.groupDB;
        // A ToOne that points at a Group not yet stored is put first through a Group cursor, so
        // that groupDB.getTargetId() below yields a real id. The finally block closes that cursor
        // even when the put throws.
        if (groupDB != null && groupDB.internalRequiresPutTarget()) {
            Cursor<Group> targetCursor = getRelationTargetCursor(Group.class);
            try {
                groupDB.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        ArrayList<String> solutions = entity.getSolutions();
        // A property id of 0 marks the slot as unused, so a null list or trigger is written as
        // absent instead of being converted. The same id later decides whether triggerEntry or 0
        // is passed.
        int __id8 = solutions != null ? __ID_solutions : 0;
        GroupTrigger trigger = entity.getTrigger();
        int __id3 = trigger != null ? __ID_trigger : 0;

        String solutionsEntry = solutions != null ? solutionsConverter.convertToDatabaseValue(solutions) : null;
        Integer triggerEntry = trigger != null ? triggerConverter.convertToDatabaseValue(trigger) : null;
        // The first call collects strings and most scalars, the second one completes the put and yields the id.
        collect313311(cursor, 0, 1, __id8, solutionsEntry, 0, null, 0, null, 0, null,
                __ID_time, entity.getTime(), __ID_groupDBId, entity.groupDB.getTargetId(), __ID_actionId, entity.getActionId(),
                __id3, __id3 != 0 ? triggerEntry : 0, __ID_groupId, entity.getGroupId(), __ID_points, entity.getPoints(),
                0, 0, 0, 0);
        // The entity's current id goes in here. For a new entity it is 0 and the store assigns
        // one, which setId then keeps, so a later put updates the same row.
        long __assignedId = collect004000(cursor, entity.getId(), 2,
                __ID_waypointId, entity.getWaypointId(), __ID_setGroupActivityTo, entity.getSetGroupActivityTo() ? 1 : 0,
                0, 0, 0, 0);
        entity.setId(__assignedId);

        // Giving the entity the box store lets its relations load and save through it later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(GroupAction entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<GroupAction> {
        @Override
        public Cursor<GroupAction> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GroupActionCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
