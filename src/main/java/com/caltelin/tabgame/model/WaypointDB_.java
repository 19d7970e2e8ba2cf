/*
 * Describes the WaypointDB entity to the ObjectBox store: its names, its numeric entity id, one
 * Property per persisted field, its two to-one relations, and the cursor factory and id getter
 * that the store calls through the EntityInfo methods at the end. The Property constants are also
 * what queries reference, so a query's field and type come from here. Static fields are
 * initialised in textual order, so __INSTANCE must come before the properties that take it, and
 * __ALL_PROPERTIES must come after every property it lists.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.IntegerListConverter;
import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;

/**
 * Properties for entity "WaypointDB". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WaypointDB_ implements EntityInfo<WaypointDB> {

    public static final String __DB_NAME = "WaypointDB";
    /**
     * Numeric id of this entity in the store model, returned by getEntityId.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "WaypointDB";
    public static final Class<WaypointDB> __ENTITY_CLASS = WaypointDB.class;
    /**
     * The store uses this factory, through getCursorFactory, to create the cursors that read and
     * write WaypointDB objects.
     */
    public static final CursorFactory<WaypointDB> __CURSOR_FACTORY = new WaypointDBCursor.Factory();
    static final WaypointDBIdGetter __ID_GETTER = new WaypointDBIdGetter();
    /**
     * Single shared instance; every Property and RelationInfo below is bound to it, so it has to
     * be declared before them.
     */
    public final static WaypointDB_ __INSTANCE = new WaypointDB_();
    /**
     * The first number is the ordinal, which is this property's index in __ALL_PROPERTIES and runs
     * 0 to 38 in that order. The second number is the property's id in the store model and does
     * not follow the ordinals. Here the true flag marks the id property, which is also exposed as
     * __ID_PROPERTY.
     */
    public static final Property<WaypointDB> id = new Property<>(__INSTANCE, 0, 47, long.class, "id", true, "id");
    /**
     * Plain properties pass only the ordinal, model id, Java type and name, so the stored value
     * has the same type as the field.
     */
    public static final Property<WaypointDB> waypointId = new Property<>(__INSTANCE, 1, 2, int.class, "waypointId");
    public static final Property<WaypointDB> groupId = new Property<>(__INSTANCE, 2, 41, long.class, "groupId");
    public static final Property<WaypointDB> stationNummer = new Property<>(__INSTANCE, 3, 3, int.class, "stationNummer");
    public static final Property<WaypointDB> coinNr = new Property<>(__INSTANCE, 4, 4, String.class, "coinNr");
    public static final Property<WaypointDB> coin = new Property<>(__INSTANCE, 5, 5, String.class, "coin");
    public static final Property<WaypointDB> dosenType = new Property<>(__INSTANCE, 6, 6, int.class, "dosenType");
    /**
     * Stored as an int and turned into a WaypointStatus by WayPointStatusConverter, so queries on
     * status compare the stored int.
     */
    public static final Property<WaypointDB> status = new Property<>(__INSTANCE, 7, 7, int.class, "status", false, "status", WaypointStatus.WayPointStatusConverter.class, WaypointStatus.class);
    public static final Property<WaypointDB> isMulti = new Property<>(__INSTANCE, 8, 42, boolean.class, "isMulti");
    public static final Property<WaypointDB> isMuss = new Property<>(__INSTANCE, 9, 43, boolean.class, "isMuss");
    public static final Property<WaypointDB> title = new Property<>(__INSTANCE, 10, 10, String.class, "title");
    public static final Property<WaypointDB> text = new Property<>(__INSTANCE, 11, 11, String.class, "text");
    public static final Property<WaypointDB> afterAnswer = new Property<>(__INSTANCE, 12, 51, String.class, "afterAnswer");
    public static final Property<WaypointDB> number = new Property<>(__INSTANCE, 13, 12, int.class, "number");
    public static final Property<WaypointDB> subNumber = new Property<>(__INSTANCE, 14, 13, int.class, "subNumber");
    public static final Property<WaypointDB> nextAvailable = new Property<>(__INSTANCE, 15, 14, int.class, "nextAvailable");
    public static final Property<WaypointDB> points = new Property<>(__INSTANCE, 16, 15, int.class, "points");
    public static final Property<WaypointDB> checkInType = new Property<>(__INSTANCE, 17, 16, int.class, "checkInType", false, "checkInType", CheckInType.CheckInTypeConverter.class, CheckInType.class);
    public static final Property<WaypointDB> password = new Property<>(__INSTANCE, 18, 17, String.class, "password");
    /**
     * Boxed Integer, unlike the int properties around it, so the field can hold null.
     */
    public static final Property<WaypointDB> indoorFloorId = new Property<>(__INSTANCE, 19, 18, Integer.class, "indoorFloorId");
    public static final Property<WaypointDB> isHidden = new Property<>(__INSTANCE, 20, 44, boolean.class, "isHidden");
    public static final Property<WaypointDB> tries = new Property<>(__INSTANCE, 21, 21, int.class, "tries");
    public static final Property<WaypointDB> answerTimeLimit = new Property<>(__INSTANCE, 22, 22, int.class, "answerTimeLimit");
    /**
     * The date is persisted as a String and rebuilt as an DorvarioDate by the converter. Queries on
     * this property compare the stored strings.
     */
    public static final Property<WaypointDB> checkInDate = new Property<>(__INSTANCE, 23, 37, String.class, "checkInDate", false, "checkInDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);
    public static final Property<WaypointDB> checkOutDate = new Property<>(__INSTANCE, 24, 38, String.class, "checkOutDate", false, "checkOutDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);
    public static final Property<WaypointDB> isQrCheckInDone = new Property<>(__INSTANCE, 25, 45, boolean.class, "isQrCheckInDone");
    public static final Property<WaypointDB> arRemoteId = new Property<>(__INSTANCE, 26, 25, String.class, "arRemoteId");
    /**
     * The list is persisted as a single String by StringListConverter and rebuilt as an ArrayList.
     * Queries see only that stored String, and descriptionSound below works the same way.
     */
    public static final Property<WaypointDB> bilder = new Property<>(__INSTANCE, 27, 26, String.class, "bilder", false, "bilder", StringListConverter.class, ArrayList.class);
    public static final Property<WaypointDB> descriptionSound = new Property<>(__INSTANCE, 28, 52, String.class, "descriptionSound", false, "descriptionSound", StringListConverter.class, ArrayList.class);
    public static final Property<WaypointDB> lat = new Property<>(__INSTANCE, 29, 27, String.class, "lat");
    public static final Property<WaypointDB> lon = new Property<>(__INSTANCE, 30, 28, String.class, "lon");
    /**
     * Unlike lat and lon, which are Strings, mapLat and mapLon are stored as doubles, so numeric
     * range queries on them work directly.
     */
    public static final Property<WaypointDB> mapLat = new Property<>(__INSTANCE, 31, 49, double.class, "mapLat");
    public static final Property<WaypointDB> mapLon = new Property<>(__INSTANCE, 32, 50, double.class, "mapLon");
    public static final Property<WaypointDB> range = new Property<>(__INSTANCE, 33, 32, int.class, "range");
    /**
     * An integer list kept in one String column by IntegerListConverter and rebuilt as an
     * ArrayList.
     */
    public static final Property<WaypointDB> ibeacons = new Property<>(__INSTANCE, 34, 33, String.class, "ibeacons", false, "ibeacons", IntegerListConverter.class, ArrayList.class);
    public static final Property<WaypointDB> questId = new Property<>(__INSTANCE, 35, 35, long.class, "questId");
    public static final Property<WaypointDB> isInGame = new Property<>(__INSTANCE, 36, 40, boolean.class, "isInGame");
    /**
     * Holds the target id for the groupDB relation, as the RelationInfo below shows. questDBId
     * does the same for questDB.
     */
    public static final Property<WaypointDB> groupDBId = new Property<>(__INSTANCE, 37, 48, long.class, "groupDBId", true);
    public static final Property<WaypointDB> questDBId = new Property<>(__INSTANCE, 38, 36, long.class, "questDBId", true);
    /**
     * Entries must stay in ordinal order and include every property. A property added to the class
     * but left out here would not be returned by getAllProperties.
     */
    public final static Property<WaypointDB>[] __ALL_PROPERTIES = new Property[]{id, waypointId, groupId, stationNummer, coinNr, coin, dosenType, status, isMulti, isMuss, title, text, afterAnswer, number, subNumber, nextAvailable, points, checkInType, password, indoorFloorId, isHidden, tries, answerTimeLimit, checkInDate, checkOutDate, isQrCheckInDone, arRemoteId, bilder, descriptionSound, lat, lon, mapLat, mapLon, range, ibeacons, questId, isInGame, groupDBId, questDBId};
    public final static Property<WaypointDB> __ID_PROPERTY = id;
    /**
     * Links the groupDBId property to Group. The getter gives the store access to the entity's
     * ToOne field, so it can read and set the related object.
     */
    public static final RelationInfo<WaypointDB, Group> groupDB = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE,
        groupDBId, new ToOneGetter<WaypointDB>() {
            @Override
            public ToOne<Group> getToOne(WaypointDB entity) {
                // Returns the field itself, not a copy, so the store works on the entity's own
                // ToOne.
                return entity.groupDB;
            }
        });
    /**
     * Same pattern as groupDB: questDBId holds the id of the QuestDB that the questDB field points
     * to.
     */
    public static final RelationInfo<WaypointDB, QuestDB> questDB = new RelationInfo<>(__INSTANCE, QuestDB_.__INSTANCE,
        questDBId, new ToOneGetter<WaypointDB>() {
            @Override
            public ToOne<QuestDB> getToOne(WaypointDB entity) {
                return entity.questDB;
            }
        });

    @Override
    public Class<WaypointDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<WaypointDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WaypointDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WaypointDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WaypointDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Lets the store read an entity's id without reflection. It is returned by getIdGetter.
     */
    static final class WaypointDBIdGetter implements IdGetter<WaypointDB> {
        @Override
        public long getId(WaypointDB entity) {
            return entity.getId();
        }
    }

}
