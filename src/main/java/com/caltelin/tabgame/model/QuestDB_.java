/*
 * Describes the QuestDB entity to ObjectBox at runtime and exposes its fields as Property
 * constants for queries. Each Property pairs a field's ordinal position with its model local id
 * and stored type; enum and list fields also name their converter and Java type. __ALL_PROPERTIES
 * lists the properties in ordinal order. The EntityInfo methods return these constants together
 * with the cursor factory and id getter, and MyObjectBox.builder registers __INSTANCE with the
 * store. Entity id 2, the names and the local ids must agree with buildEntityQuestDB.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.ArrayList;

/**
 * Properties for entity "QuestDB". Can be used for QueryBuilder and for referencing DB names.
 */
public final class QuestDB_ implements EntityInfo<QuestDB> {

    public static final String __DB_NAME = "QuestDB";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "QuestDB";
    public static final Class<QuestDB> __ENTITY_CLASS = QuestDB.class;
    public static final CursorFactory<QuestDB> __CURSOR_FACTORY = new QuestDBCursor.Factory();
    static final QuestDBIdGetter __ID_GETTER = new QuestDBIdGetter();

    /**
     * __INSTANCE is assigned before the Property fields because static fields initialize in
     * textual order and each Property receives it. Declared after them, it would be passed to all
     * of them as null.
     */
    public static final QuestDB_ __INSTANCE = new QuestDB_();

    /**
     * The second and third arguments are the ordinal and the model local id, which differ for most
     * fields: id is ordinal 0 but local id 19, and userInput is ordinal 12 but local id 17. The
     * true argument marks id as the id property.
     */
    public static final Property<QuestDB> id = new Property<>(__INSTANCE, 0, 19, long.class, "id", true, "id");
    public static final Property<QuestDB> questId = new Property<>(__INSTANCE, 1, 1, long.class, "questId");
    public static final Property<QuestDB> name = new Property<>(__INSTANCE, 2, 2, String.class, "name");
    public static final Property<QuestDB> description = new Property<>(__INSTANCE, 3, 3, String.class, "description");
    public static final Property<QuestDB> task = new Property<>(__INSTANCE, 4, 4, String.class, "task");
    /**
     * For converted fields the declared class is the stored type: int for the two enums and String
     * for the lists. The last two arguments name the converter and the Java-side type.
     */
    public static final Property<QuestDB> lsgType = new Property<>(__INSTANCE, 5, 5, int.class, "lsgType", false, "lsgType", QuestType.QuestTypeConverter.class, QuestType.class);
    /**
     * isVotable is declared as Boolean, matching the nullable value QuestDBCursor.put checks,
     * while exactVotes is a primitive boolean.
     */
    public static final Property<QuestDB> isVotable = new Property<>(__INSTANCE, 6, 6, Boolean.class, "isVotable");
    public static final Property<QuestDB> maxVotes = new Property<>(__INSTANCE, 7, 7, int.class, "maxVotes");
    public static final Property<QuestDB> exactVotes = new Property<>(__INSTANCE, 8, 8, boolean.class, "exactVotes");
    public static final Property<QuestDB> votingType = new Property<>(__INSTANCE, 9, 9, int.class, "votingType", false, "votingType", VotingType.VotingTypeConverter.class, VotingType.class);
    public static final Property<QuestDB> solutions = new Property<>(__INSTANCE, 10, 10, String.class, "solutions", false, "solutions", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> solutionsCorrect = new Property<>(__INSTANCE, 11, 11, String.class, "solutionsCorrect", false, "solutionsCorrect", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> userInput = new Property<>(__INSTANCE, 12, 17, String.class, "userInput", false, "userInput", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> userInputJson = new Property<>(__INSTANCE, 13, 18, String.class, "userInputJson");
    public static final Property<QuestDB> descriptionPictures = new Property<>(__INSTANCE, 14, 12, String.class, "descriptionPictures", false, "descriptionPictures", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> descriptionSound = new Property<>(__INSTANCE, 15, 20, String.class, "descriptionSound", false, "descriptionSound", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> taskPictures = new Property<>(__INSTANCE, 16, 13, String.class, "taskPictures", false, "taskPictures", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> taskSound = new Property<>(__INSTANCE, 17, 21, String.class, "taskSound", false, "taskSound", StringListConverter.class, ArrayList.class);
    public static final Property<QuestDB> afterAnswerRight = new Property<>(__INSTANCE, 18, 14, String.class, "afterAnswerRight");
    public static final Property<QuestDB> afterAnswerWrong = new Property<>(__INSTANCE, 19, 15, String.class, "afterAnswerWrong");
    public static final Property<QuestDB> arSolutionId = new Property<>(__INSTANCE, 20, 16, String.class, "arSolutionId");

    /**
     * Each entry sits at the index equal to its ordinal, from id at 0 to arSolutionId at 20.
     */
    @SuppressWarnings("unchecked")
    public static final Property<QuestDB>[] __ALL_PROPERTIES = new Property[]{
        id,
        questId,
        name,
        description,
        task,
        lsgType,
        isVotable,
        maxVotes,
        exactVotes,
        votingType,
        solutions,
        solutionsCorrect,
        userInput,
        userInputJson,
        descriptionPictures,
        descriptionSound,
        taskPictures,
        taskSound,
        afterAnswerRight,
        afterAnswerWrong,
        arSolutionId
    };

    public static final Property<QuestDB> __ID_PROPERTY = id;

    @Override
    public Class<QuestDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * The literals in these getters repeat __ENTITY_NAME, __ENTITY_ID and __DB_NAME rather than
     * reading them, so a rename has to change both places.
     */
    @Override
    public String getEntityName() {
        return "QuestDB";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getDbName() {
        return "QuestDB";
    }

    @Override
    public Property<QuestDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<QuestDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<QuestDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<QuestDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }


    /**
     * QuestDBCursor.getId delegates here through its ID_GETTER field.
     */
    static final class QuestDBIdGetter implements IdGetter<QuestDB> {
        @Override
        public long getId(QuestDB object) {
            return object.getId();
        }
    }


}
