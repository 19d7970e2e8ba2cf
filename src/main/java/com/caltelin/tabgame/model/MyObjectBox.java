/*
 * Declares the storage schema of four entities, Group, QuestDB, GroupAction and WaypointDB, and
 * returns an ObjectBox store builder that carries both that schema and the matching Java entity
 * metadata. builder() gets the schema bytes from getModel(). getModel() builds them by running one
 * buildEntity method per entity on a single shared ModelBuilder and serializing the result.
 * builder() then registers each entity's EntityInfo singleton. Every numeric id and uid here has
 * to agree with the EntityInfo classes: QuestDB_ declares entity id 2 and gives its id property
 * local id 19, exactly as buildEntityQuestDB does.
 */
package com.caltelin.tabgame.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * The returned builder is not yet built, so callers can still configure it before building the
     * store. The model bytes only describe the storage layout. The four __INSTANCE objects
     * registered here supply the cursor factories, id getters and Property definitions, so an
     * entity declared in getModel but not registered here would have no Java mapping.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Group_.__INSTANCE);
        builder.entity(QuestDB_.__INSTANCE);
        builder.entity(GroupAction_.__INSTANCE);
        builder.entity(WaypointDB_.__INSTANCE);
        return builder;
    }

    /**
     * Each last* call records the highest id in use for its kind, together with that id's uid, and
     * two of them can be checked against declarations below. Entity id 5 with uid
     * 7236606865774675972 is GroupAction, and index id 9 with uid 169996258904679063 is
     * WaypointDB.groupDBId. A new entity, property or index takes a higher id, and the matching
     * last* value is raised to it.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(5, 7236606865774675972L);
        modelBuilder.lastIndexId(9, 169996258904679063L);
        modelBuilder.lastRelationId(1, 7846988869150155902L);
        buildEntityGroup(modelBuilder);
        buildEntityQuestDB(modelBuilder);
        buildEntityGroupAction(modelBuilder);
        buildEntityWaypointDB(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityGroup(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Group");
        // Group is entity id 4. Its lastPropertyId pair (5, 8571944489914788678) repeats the id
        // and uid of isActive, its highest-numbered property. In the same way, each entity's
        // lastPropertyId matches one of its own properties.
        entityBuilder.id(4, 6293955031966231140L).lastPropertyId(5, 8571944489914788678L);
        entityBuilder.flags(1);
        // The property named id carries flag 1 in each of the four entities, and no other property
        // here has that flag; QuestDB_ marks the same property as its id property.
        entityBuilder.property("id", 6)
            .id(1, 6812517801805450017L).flags(1);
        // groupId is one of the properties given an index id. Index ids form one range across the
        // whole model rather than one range per entity. The ones used are 1, 3, 4, 5, 7, 8 and 9,
        // so a new index needs a number not yet taken.
        entityBuilder.property("groupId", 6)
            .id(2, 5135609206911153628L).flags(44)
            .indexId(4, 962706352897871653L);
        entityBuilder.property("groupName", 9)
            .id(3, 4891116939469716052L);
        entityBuilder.property("fallbackGroup", 5)
            .id(4, 6377271424563853459L).flags(4);
        entityBuilder.property("isActive", 1)
            .id(5, 8571944489914788678L).flags(4);
        entityBuilder.entityDone();
    }

    private static void buildEntityQuestDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("QuestDB");
        // QuestDB property local ids do not follow declaration order: id is 19, userInput 17,
        // userInputJson 18, descriptionSound 20 and taskSound 21. QuestDB_ keeps this declaration
        // order as ordinals 0 to 20 but takes each local id from here, so the two files must be
        // changed together.
        entityBuilder.id(2, 2919078915978131739L).lastPropertyId(21, 4295258218060612025L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
            .id(19, 2910926632683534545L).flags(1);
        entityBuilder.property("questId", 6)
            .id(1, 8260726894877651526L).flags(12)
            .indexId(3, 7881789028650464321L);
        entityBuilder.property("name", 9)
            .id(2, 7044080097825996353L);
        entityBuilder.property("description", 9)
            .id(3, 2272221177960908696L);
        entityBuilder.property("task", 9)
            .id(4, 8468415323433724119L);
        // lsgType, isVotable and votingType carry flag 2, and they are exactly the scalar fields
        // that QuestDBCursor.put null-checks before writing. maxVotes and exactVotes carry flag 4
        // and are written unconditionally.
        entityBuilder.property("lsgType", 5)
            .id(5, 5364750552663349206L).flags(2);
        entityBuilder.property("isVotable", 1)
            .id(6, 3431346859089382204L).flags(2);
        entityBuilder.property("maxVotes", 5)
            .id(7, 6695318127280507518L).flags(4);
        entityBuilder.property("exactVotes", 1)
            .id(8, 7904955722695375489L).flags(4);
        entityBuilder.property("votingType", 5)
            .id(9, 1483340346958968321L).flags(2);
        entityBuilder.property("solutions", 9)
            .id(10, 3658186925794685774L);
        entityBuilder.property("solutionsCorrect", 9)
            .id(11, 2204293468877717214L);
        entityBuilder.property("userInput", 9)
            .id(17, 3185366403926582422L);
        entityBuilder.property("userInputJson", 9)
            .id(18, 8070304026723003072L);
        entityBuilder.property("descriptionPictures", 9)
            .id(12, 1302415926594241320L);
        entityBuilder.property("descriptionSound", 9)
            .id(20, 1161341966737633890L);
        entityBuilder.property("taskPictures", 9)
            .id(13, 3268570571396203654L);
        entityBuilder.property("taskSound", 9)
            .id(21, 4295258218060612025L);
        entityBuilder.property("afterAnswerRight", 9)
            .id(14, 6238977448066397024L);
        entityBuilder.property("afterAnswerWrong", 9)
            .id(15, 1175310056792045881L);
        entityBuilder.property("arSolutionId", 9)
            .id(16, 5410016424852669924L);
        entityBuilder.entityDone();
    }

    private static void buildEntityGroupAction(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GroupAction");
        // GroupAction is entity id 5, the value lastEntityId records. Its property ids skip 5 and
        // 9, and setGroupActivityTo (id 11) is declared between groupId (4) and time (6).
        entityBuilder.id(5, 7236606865774675972L).lastPropertyId(12, 8235744801152972353L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
            .id(1, 7779361348193915629L).flags(1);
        entityBuilder.property("actionId", 5)
            .id(2, 8826224643289070682L).flags(12)
            .indexId(5, 4000328465311408925L);
        entityBuilder.property("trigger", 5)
            .id(3, 5976678855960407185L).flags(2);
        entityBuilder.property("groupId", 5)
            .id(4, 617592245157432641L).flags(4);
        entityBuilder.property("setGroupActivityTo", 1)
                .id(11, 4466804472199766430L).flags(4);
        entityBuilder.property("time", 6)
            .id(6, 7884208632393428712L).flags(4);
        entityBuilder.property("points", 5)
            .id(7, 4658819262817139521L).flags(4);
        entityBuilder.property("waypointId", 5)
            .id(8, 1736176478063154110L).flags(4);
        entityBuilder.property("solutions", 9)
            .id(12, 8235744801152972353L);
        // This overload also names a target entity, Group, and a second name, groupDB. Type code
        // 11 appears only on the three properties declared this way. Each of them also carries
        // flags 1548 and its own index id, 8 here.
        entityBuilder.property("groupDBId", "Group", "groupDB", 11)
            .id(10, 5015369623280818853L).flags(1548)
            .indexId(8, 5048342670813568274L);
        entityBuilder.entityDone();
    }

    private static void buildEntityWaypointDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WaypointDB");
        // WaypointDB is entity id 3. Its property ids run from 2 to 52 with gaps, and 52
        // (descriptionSound) is the value lastPropertyId records.
        entityBuilder.id(3, 8855373667909637976L).lastPropertyId(52, 6941700946834759465L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6)
            .id(47, 5276853551850643201L).flags(1);
        entityBuilder.property("waypointId", 5)
            .id(2, 590290941441135433L).flags(44)
            .indexId(7, 767869408835632543L);
        entityBuilder.property("groupId", 6)
            .id(41, 8846191075386013018L).flags(4);
        entityBuilder.property("stationNummer", 5)
            .id(3, 3960926866196670510L).flags(4);
        entityBuilder.property("coinNr", 9)
            .id(4, 2818923536634575003L);
        entityBuilder.property("coin", 9)
            .id(5, 5006024239393729715L);
        entityBuilder.property("dosenType", 5)
            .id(6, 6515837848035660660L).flags(4);
        entityBuilder.property("status", 5)
            .id(7, 3237303322200960902L).flags(2);
        entityBuilder.property("isMulti", 1)
            .id(42, 4655373066020367774L).flags(4);
        entityBuilder.property("isMuss", 1)
            .id(43, 7535736626742730245L).flags(4);
        entityBuilder.property("title", 9)
            .id(10, 1260212381287783135L);
        entityBuilder.property("text", 9)
            .id(11, 8559826926420901232L);
        entityBuilder.property("afterAnswer", 9)
            .id(51, 8420420264891839097L);
        entityBuilder.property("number", 5)
            .id(12, 4636256801205224235L).flags(4);
        entityBuilder.property("subNumber", 5)
            .id(13, 4092804906678231416L).flags(4);
        entityBuilder.property("nextAvailable", 5)
            .id(14, 1864904700863048113L).flags(4);
        entityBuilder.property("points", 5)
            .id(15, 4924930875840442551L).flags(4);
        entityBuilder.property("checkInType", 5)
            .id(16, 8667090282432891327L).flags(2);
        entityBuilder.property("password", 9)
            .id(17, 894305027302402221L);
        entityBuilder.property("indoorFloorId", 5)
            .id(18, 9149972088047974548L).flags(2);
        entityBuilder.property("isHidden", 1)
            .id(44, 1760038466958097361L).flags(4);
        entityBuilder.property("tries", 5)
            .id(21, 6627877771086309071L).flags(4);
        entityBuilder.property("answerTimeLimit", 5)
            .id(22, 6628280249487526978L).flags(4);
        entityBuilder.property("checkInDate", 9)
            .id(37, 5299113277418669793L);
        entityBuilder.property("checkOutDate", 9)
            .id(38, 8083727851471756299L);
        entityBuilder.property("isQrCheckInDone", 1)
            .id(45, 5160844901835130756L).flags(4);
        entityBuilder.property("arRemoteId", 9)
            .id(25, 1312922877471241291L);
        entityBuilder.property("bilder", 9)
            .id(26, 4076133005864145654L);
        entityBuilder.property("descriptionSound", 9)
            .id(52, 6941700946834759465L);
        entityBuilder.property("lat", 9)
            .id(27, 4486680936747205521L);
        entityBuilder.property("lon", 9)
            .id(28, 2829013214400051253L);
        entityBuilder.property("mapLat", 8)
            .id(49, 7536711623583318755L).flags(4);
        entityBuilder.property("mapLon", 8)
            .id(50, 8786293052091290983L).flags(4);
        entityBuilder.property("range", 5)
            .id(32, 7322103917433649401L).flags(4);
        entityBuilder.property("ibeacons", 9)
            .id(33, 1854174623044338969L);
        entityBuilder.property("questId", 6)
            .id(35, 2337166500027224339L).flags(4);
        entityBuilder.property("isInGame", 1)
            .id(40, 6845934782209376831L).flags(4);
        // WaypointDB links to two entities by name, Group and QuestDB. groupDBId holds index id 9,
        // the highest in the model, which is why lastIndexId repeats its id and uid; questDBId
        // holds index id 1.
        entityBuilder.property("groupDBId", "Group", "groupDB", 11)
            .id(48, 8187252074665058953L).flags(1548)
            .indexId(9, 169996258904679063L);
        entityBuilder.property("questDBId", "QuestDB", "questDB", 11)
            .id(36, 3550511462503704464L).flags(1548)
            .indexId(1, 3460500963836688778L);
        entityBuilder.entityDone();
    }
}
