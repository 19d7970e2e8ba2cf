/*
 * Writes WaypointDB objects into an ObjectBox store. put first stores any Group or QuestDB target
 * held by the two to-one relations that still needs storing, then reads each property, converts
 * custom types (status, check-in type, dates, lists) with per-property converters, and hands the
 * values to the native cursor in a fixed series of collect calls tagged by property id. The last
 * call completes the write and returns the id, which is written back to the entity before the
 * store is attached to it. Factory builds this cursor for a transaction.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.IntegerListConverter;
import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Cursor for WaypointDB.
 */
public final class WaypointDBCursor extends Cursor<WaypointDB> {
    private final static WaypointDB_.WaypointDBIdGetter ID_GETTER = WaypointDB_.__ID_GETTER;

    /**
     * Property ids from the WaypointDB_ metadata, cached once; each value passed to a collect call
     * is preceded by its id so the store knows which property it fills.
     */
    private final static int __ID_waypointId = WaypointDB_.waypointId.id;
    private final static int __ID_groupId = WaypointDB_.groupId.id;
    private final static int __ID_stationNummer = WaypointDB_.stationNummer.id;
    private final static int __ID_coinNr = WaypointDB_.coinNr.id;
    private final static int __ID_coin = WaypointDB_.coin.id;
    private final static int __ID_dosenType = WaypointDB_.dosenType.id;
    private final static int __ID_status = WaypointDB_.status.id;
    private final static int __ID_isMulti = WaypointDB_.isMulti.id;
    private final static int __ID_isMuss = WaypointDB_.isMuss.id;
    private final static int __ID_title = WaypointDB_.title.id;
    private final static int __ID_text = WaypointDB_.text.id;
    private final static int __ID_afterAnswer = WaypointDB_.afterAnswer.id;
    private final static int __ID_number = WaypointDB_.number.id;
    private final static int __ID_subNumber = WaypointDB_.subNumber.id;
    private final static int __ID_nextAvailable = WaypointDB_.nextAvailable.id;
    private final static int __ID_points = WaypointDB_.points.id;
    private final static int __ID_checkInType = WaypointDB_.checkInType.id;
    private final static int __ID_password = WaypointDB_.password.id;
    private final static int __ID_indoorFloorId = WaypointDB_.indoorFloorId.id;
    private final static int __ID_isHidden = WaypointDB_.isHidden.id;
    private final static int __ID_tries = WaypointDB_.tries.id;
    private final static int __ID_answerTimeLimit = WaypointDB_.answerTimeLimit.id;
    private final static int __ID_checkInDate = WaypointDB_.checkInDate.id;
    private final static int __ID_checkOutDate = WaypointDB_.checkOutDate.id;
    private final static int __ID_isQrCheckInDone = WaypointDB_.isQrCheckInDone.id;
    private final static int __ID_arRemoteId = WaypointDB_.arRemoteId.id;
    private final static int __ID_bilder = WaypointDB_.bilder.id;
    private final static int __ID_descriptionSound = WaypointDB_.descriptionSound.id;
    private final static int __ID_lat = WaypointDB_.lat.id;
    private final static int __ID_lon = WaypointDB_.lon.id;
    private final static int __ID_mapLat = WaypointDB_.mapLat.id;
    private final static int __ID_mapLon = WaypointDB_.mapLon.id;
    private final static int __ID_range = WaypointDB_.range.id;
    private final static int __ID_ibeacons = WaypointDB_.ibeacons.id;
    private final static int __ID_questId = WaypointDB_.questId.id;
    private final static int __ID_isInGame = WaypointDB_.isInGame.id;
    private final static int __ID_groupDBId = WaypointDB_.groupDBId.id;
    private final static int __ID_questDBId = WaypointDB_.questDBId.id;


    /**
     * Each turns a custom field type into the value the store holds; put calls them only for
     * non-null values.
     */
    private final WaypointStatus.WayPointStatusConverter statusConverter = new WaypointStatus.WayPointStatusConverter();
    private final CheckInType.CheckInTypeConverter checkInTypeConverter = new CheckInType.CheckInTypeConverter();
    private final DorvarioDate.DorvarioDateConverter checkInDateConverter = new DorvarioDate.DorvarioDateConverter();
    private final DorvarioDate.DorvarioDateConverter checkOutDateConverter = new DorvarioDate.DorvarioDateConverter();
    private final StringListConverter bilderConverter = new StringListConverter();
    private final StringListConverter descriptionSoundConverter = new StringListConverter();
    private final IntegerListConverter ibeaconsConverter = new IntegerListConverter();

    /**
     * Called by Factory with the transaction's native cursor handle; WaypointDB_.__INSTANCE tells
     * the base cursor which entity type it serves.
     */
    public WaypointDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WaypointDB_.__INSTANCE, boxStore);
    }

    /**
     * Delegates to ID_GETTER, which reads the entity's id.
     */
    @Override
    public final long getId(WaypointDB entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(WaypointDB entity) {
        ToOne<Group> groupDB = entity.groupDB;
        // A to-one whose target must be written first, so its id exists, is stored through a Group
        // cursor; the finally block closes that cursor even when the write fails.
        if (groupDB != null && groupDB.internalRequiresPutTarget()) {
            Cursor<Group> targetCursorGroup = getRelationTargetCursor(Group.class);
            try {
                groupDB.internalPutTarget(targetCursorGroup);
            } finally {
                targetCursorGroup.close();
            }
        }
        ToOne<QuestDB> questDB = entity.questDB;
        // Same handling for the quest relation, through a QuestDB cursor.
        if (questDB != null && questDB.internalRequiresPutTarget()) {
            Cursor<QuestDB> targetCursorQuestDB = getRelationTargetCursor(QuestDB.class);
            try {
                questDB.internalPutTarget(targetCursorQuestDB);
            } finally {
                targetCursorQuestDB.close();
            }
        }
        // For each nullable value the property id becomes 0 when the value is null; the collect
        // calls skip any slot whose id is 0, so nulls are not written. Example: a waypoint with no
        // title gets __id4 = 0 and its title slot is ignored.
        String coinNr = entity.getCoinNr();
        int __id2 = coinNr != null ? __ID_coinNr : 0;
        String coin = entity.getCoin();
        int __id3 = coin != null ? __ID_coin : 0;
        String title = entity.getTitle();
        int __id4 = title != null ? __ID_title : 0;
        String text = entity.getText();
        int __id5 = text != null ? __ID_text : 0;
        String afterAnswer = entity.getAfterAnswer();
        int __id6 = afterAnswer != null ? __ID_afterAnswer : 0;
        String password = entity.getPassword();
        int __id7 = password != null ? __ID_password : 0;
        DorvarioDate checkInDate = entity.getCheckInDate();
        int __id8 = checkInDate != null ? __ID_checkInDate : 0;
        DorvarioDate checkOutDate = entity.getCheckOutDate();
        int __id9 = checkOutDate != null ? __ID_checkOutDate : 0;
        String arRemoteId = entity.getArRemoteId();
        int __id12 = arRemoteId != null ? __ID_arRemoteId : 0;
        ArrayList<String> bilder = entity.getBilder();
        int __id13 = bilder != null ? __ID_bilder : 0;
        ArrayList<String> descriptionSound = entity.getDescriptionSound();
        int __id14 = descriptionSound != null ? __ID_descriptionSound : 0;
        String lat = entity.getLat();
        int __id15 = lat != null ? __ID_lat : 0;
        String lon = entity.getLon();
        int __id16 = lon != null ? __ID_lon : 0;
        ArrayList<Integer> ibeacons = entity.getIbeacons();
        int __id17 = ibeacons != null ? __ID_ibeacons : 0;
        // status, checkInType and indoorFloorId follow the same rule but go into numeric slots,
        // where 0 is sent as the value beside id 0.
        WaypointStatus status = entity.getStatus();
        int __id = status != null ? __ID_status : 0;
        CheckInType checkInType = entity.getCheckInType();
        int __id18 = checkInType != null ? __ID_checkInType : 0;
        Integer indoorFloorId = entity.getIndoorFloorId();
        int __id19 = indoorFloorId != null ? __ID_indoorFloorId : 0;

        // The collect calls must run in this order: the third argument 1 marks the first call of a
        // put, the middle calls pass 0, and the final call passes 2 to finish it. collect400000
        // takes four string slots.
        collect400000(cursor, 0, 1,
                __id2, coinNr, __id3, coin, __id4, title, __id5, text);
        // Dates are converted only when present, so the converters never receive null.
        collect400000(cursor, 0, 0,
                __id6, afterAnswer, __id7, password, __id8, __id8 != 0 ? checkInDateConverter.convertToDatabaseValue(checkInDate) : null, __id9, __id9 != 0 ? checkOutDateConverter.convertToDatabaseValue(checkOutDate) : null);
        // The list converters produce values that go into string slots.
        collect400000(cursor, 0, 0,
                __id12, arRemoteId, __id13, __id13 != 0 ? bilderConverter.convertToDatabaseValue(bilder) : null, __id14, __id14 != 0 ? descriptionSoundConverter.convertToDatabaseValue(descriptionSound) : null, __id15, lat);
        // collect313311 takes three strings, a byte array, three longs, three ints, a float and a
        // double, in that order; unused slots carry id 0. Here the longs are groupId, questId and
        // the group relation's target id, the ints waypointId, stationNummer and dosenType, and
        // the double mapLat.
        collect313311(cursor, 0, 0,
                __id16, lon, __id17, __id17 != 0 ? ibeaconsConverter.convertToDatabaseValue(ibeacons) : null, 0, null, 0, null,
                __ID_groupId, entity.getGroupId(), __ID_questId, entity.getQuestId(), __ID_groupDBId, entity.groupDB.getTargetId(),
                __ID_waypointId, entity.getWaypointId(), __ID_stationNummer, entity.getStationNummer(), 
                __ID_dosenType, entity.getDosenType(), 0, 0,
                __ID_mapLat, entity.getMapLat());
        // Only numeric slots are used: questDB target id, status as its converter's integer and
        // number as longs, subNumber, nextAvailable and points as ints, and mapLon as the double.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __ID_questDBId, entity.questDB.getTargetId(),
                __id, __id != 0 ? statusConverter.convertToDatabaseValue(status).intValue() : 0,
                __ID_number, entity.getNumber(), 
                __ID_subNumber, entity.getSubNumber(), 
                __ID_nextAvailable, entity.getNextAvailable(), 
                __ID_points, entity.getPoints(), 0, 0,
                __ID_mapLon, entity.getMapLon());
        // Booleans such as isMulti are written as 1 or 0; indoorFloorId is unboxed only after its
        // null check.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __id18, __id18 != 0 ? checkInTypeConverter.convertToDatabaseValue(checkInType).intValue() : 0, 
                __id19, __id19 != 0 ? indoorFloorId.intValue() : 0, 
                __ID_tries, entity.getTries(), 
                __ID_answerTimeLimit, entity.getAnswerTimeLimit(), 
                __ID_range, entity.getRange(), 
                __ID_isMulti, entity.isMulti() ? 1 : 0, 0, 0, 0, 0);
        // collect004000 takes four long slots and, with flag 2, completes the write for key
        // entity.getId(); an id of 0 makes the store assign a new one, which is returned.
        long __assignedId = collect004000(cursor, entity.getId(), 2,
                __ID_isMuss, entity.isMuss() ? 1 : 0,
                __ID_isHidden, entity.isHidden() ? 1 : 0, 
                __ID_isQrCheckInDone, entity.isQrCheckInDone() ? 1 : 0, 
                __ID_isInGame, entity.isInGame() ? 1 : 0);
        // Storing the id back lets a later put of the same object update this record instead of
        // adding another.
        entity.setId(__assignedId);

        attachEntity(entity);
        return __assignedId;
    }

    /**
     * Gives the entity the store that its relation fields use.
     */
    private void attachEntity(WaypointDB entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Lets the store create a WaypointDBCursor for a given transaction and native cursor handle.
     */
    static final class Factory implements CursorFactory<WaypointDB> {
        @Override
        public Cursor<WaypointDB> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WaypointDBCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
