/*
 * Writes Group entities to the store. put sends the name and all scalar properties to the native
 * cursor in a single collect call and stores the returned id on the entity. It then attaches the
 * box store and applies pending changes to the waypoints and groupActions ToMany lists.
 */
package com.caltelin.tabgame.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Group".
 */
public final class GroupCursor extends Cursor<Group> {
    private static final Group_.GroupIdGetter ID_GETTER = Group_.__ID_GETTER;

    public GroupCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Group_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Group entity) {
        return ID_GETTER.getId(entity);
    }

    private static final int __ID_groupId = Group_.groupId.id;
    private static final int __ID_groupName = Group_.groupName.id;
    private static final int __ID_fallbackGroup = Group_.fallbackGroup.id;
    private static final int __ID_isActive = Group_.isActive.id;

    @Override
    public final long put(Group entity) {
        String groupName = entity.getGroupName();
        // A null name gives property id 0, which leaves that slot out of the write.
        int __id2 = groupName != null ? __ID_groupName : 0;

        // Flag 3 makes this single call both start and complete the put, unlike the two-call
        // sequence GroupActionCursor uses.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id2, groupName, 0, null, 0, null, 0, null,
                __ID_groupId, entity.getGroupId(), __ID_fallbackGroup, entity.getFallbackGroup(), __ID_isActive, entity.isActive() ? 1 : 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(__assignedId);

        attachEntity(entity);
        // The ToMany lists are applied only after setId, so related WaypointDB and GroupAction
        // rows can point their groupDBId at this group's id.
        checkApplyToManyToDb(entity.waypoints, WaypointDB.class);
        checkApplyToManyToDb(entity.groupActions, GroupAction.class);
        return __assignedId;
    }

    private void attachEntity(Group entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<Group> {
        @Override
        public Cursor<Group> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GroupCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
