/*
 * Writes QuestDB objects into an ObjectBox store by flattening each one into typed slots keyed by
 * the model's local property ids. The store obtains instances through Factory, one per transaction
 * cursor handle. Per-instance converters turn the enum and ArrayList<String> fields into int and
 * String values. put spreads the fields over four native collect calls: the first opens the record
 * with PUT_FLAG_FIRST, and the last closes it with PUT_FLAG_COMPLETE and the entity's id. The id
 * the store returns is then written back into the entity.
 */
package com.caltelin.tabgame.model;

import com.dorvario.core.database.StringListConverter;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.ArrayList;

/**
 * Cursor for "QuestDB".
 */
@SuppressWarnings("unused")
public final class QuestDBCursor extends Cursor<QuestDB> {
    /**
     * QuestDB_ exposes an instance of this as __CURSOR_FACTORY. Each cursor it creates is bound to
     * the one Transaction and native handle passed in.
     */
    static final class Factory implements CursorFactory<QuestDB> {
        @Override
        public Cursor<QuestDB> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new QuestDBCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    private static final QuestDB_.QuestDBIdGetter ID_GETTER = QuestDB_.__ID_GETTER;

    /**
     * Converters are instance fields, so each cursor has its own set, and each StringListConverter
     * serves exactly one list property.
     */
    private final QuestType.QuestTypeConverter lsgTypeConverter = new QuestType.QuestTypeConverter();
    private final VotingType.VotingTypeConverter votingTypeConverter = new VotingType.VotingTypeConverter();
    private final StringListConverter solutionsConverter = new StringListConverter();
    private final StringListConverter solutionsCorrectConverter = new StringListConverter();
    private final StringListConverter userInputConverter = new StringListConverter();
    private final StringListConverter descriptionPicturesConverter = new StringListConverter();
    private final StringListConverter descriptionSoundConverter = new StringListConverter();
    private final StringListConverter taskPicturesConverter = new StringListConverter();
    private final StringListConverter taskSoundConverter = new StringListConverter();

    /**
     * These hold model local ids, not ordinals, read once from QuestDB_. For example,
     * __ID_userInput is 17 and __ID_arSolutionId is 16, matching buildEntityQuestDB.
     */
    private static final int __ID_questId = QuestDB_.questId.id;
    private static final int __ID_name = QuestDB_.name.id;
    private static final int __ID_description = QuestDB_.description.id;
    private static final int __ID_task = QuestDB_.task.id;
    private static final int __ID_lsgType = QuestDB_.lsgType.id;
    private static final int __ID_isVotable = QuestDB_.isVotable.id;
    private static final int __ID_maxVotes = QuestDB_.maxVotes.id;
    private static final int __ID_exactVotes = QuestDB_.exactVotes.id;
    private static final int __ID_votingType = QuestDB_.votingType.id;
    private static final int __ID_solutions = QuestDB_.solutions.id;
    private static final int __ID_solutionsCorrect = QuestDB_.solutionsCorrect.id;
    private static final int __ID_userInput = QuestDB_.userInput.id;
    private static final int __ID_userInputJson = QuestDB_.userInputJson.id;
    private static final int __ID_descriptionPictures = QuestDB_.descriptionPictures.id;
    private static final int __ID_descriptionSound = QuestDB_.descriptionSound.id;
    private static final int __ID_taskPictures = QuestDB_.taskPictures.id;
    private static final int __ID_taskSound = QuestDB_.taskSound.id;
    private static final int __ID_afterAnswerRight = QuestDB_.afterAnswerRight.id;
    private static final int __ID_afterAnswerWrong = QuestDB_.afterAnswerWrong.id;
    private static final int __ID_arSolutionId = QuestDB_.arSolutionId.id;

    public QuestDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, QuestDB_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(QuestDB entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of this object within its box.
     */
    @Override
    public final long put(QuestDB entity) {
        // Each nullable field yields an id that is its property id when the value is present and 0
        // when it is null. A 0 id is the same marker the last call uses for its padding slots, so
        // a null name leaves property 2 unwritten instead of storing a placeholder.
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String description = entity.getDescription();
        int __id3 = description != null ? __ID_description : 0;
        String task = entity.getTask();
        int __id4 = task != null ? __ID_task : 0;
        ArrayList<String> solutions = entity.getSolutions();
        int __id10 = solutions != null ? __ID_solutions : 0;

        // The first call passes id 0 and PUT_FLAG_FIRST to start a new record; the entity id is
        // supplied only in the final call. Each converter runs only when its id is nonzero, so a
        // null list never reaches convertToDatabaseValue.
        collect400000(
                cursor, 0, PUT_FLAG_FIRST,
                __id2, name,
                __id3, description,
                __id4, task,
                __id10, __id10 != 0 ? solutionsConverter.convertToDatabaseValue(solutions) : null);

        ArrayList<String> solutionsCorrect = entity.getSolutionsCorrect();
        int __id11 = solutionsCorrect != null ? __ID_solutionsCorrect : 0;
        ArrayList<String> userInput = entity.getUserInput();
        int __id17 = userInput != null ? __ID_userInput : 0;
        String userInputJson = entity.getUserInputJson();
        int __id18 = userInputJson != null ? __ID_userInputJson : 0;
        ArrayList<String> descriptionPictures = entity.getDescriptionPictures();
        int __id12 = descriptionPictures != null ? __ID_descriptionPictures : 0;

        // The middle calls pass flags 0, adding up to four more String slots to the open record
        // without finishing it.
        collect400000(
                cursor, 0, 0,
                __id11, __id11 != 0 ? solutionsCorrectConverter.convertToDatabaseValue(solutionsCorrect) : null,
                __id17, __id17 != 0 ? userInputConverter.convertToDatabaseValue(userInput) : null,
                __id18, userInputJson,
                __id12, __id12 != 0 ? descriptionPicturesConverter.convertToDatabaseValue(descriptionPictures) : null);

        ArrayList<String> descriptionSound = entity.getDescriptionSound();
        int __id20 = descriptionSound != null ? __ID_descriptionSound : 0;
        ArrayList<String> taskPictures = entity.getTaskPictures();
        int __id13 = taskPictures != null ? __ID_taskPictures : 0;
        ArrayList<String> taskSound = entity.getTaskSound();
        int __id21 = taskSound != null ? __ID_taskSound : 0;
        String afterAnswerRight = entity.getAfterAnswerRight();
        int __id14 = afterAnswerRight != null ? __ID_afterAnswerRight : 0;

        collect400000(
                cursor, 0, 0,
                __id20, __id20 != 0 ? descriptionSoundConverter.convertToDatabaseValue(descriptionSound) : null,
                __id13, __id13 != 0 ? taskPicturesConverter.convertToDatabaseValue(taskPictures) : null,
                __id21, __id21 != 0 ? taskSoundConverter.convertToDatabaseValue(taskSound) : null,
                __id14, afterAnswerRight);

        String afterAnswerWrong = entity.getAfterAnswerWrong();
        int __id15 = afterAnswerWrong != null ? __ID_afterAnswerWrong : 0;
        String arSolutionId = entity.getArSolutionId();
        int __id16 = arSolutionId != null ? __ID_arSolutionId : 0;
        QuestType lsgType = entity.getLsgType();
        int __id5 = lsgType != null ? __ID_lsgType : 0;
        VotingType votingType = entity.getVotingType();
        int __id9 = votingType != null ? __ID_votingType : 0;
        Boolean isVotable = entity.isVotable();
        int __id6 = isVotable != null ? __ID_isVotable : 0;

        // The last call carries the remaining two Strings and all the scalars, with unused slots
        // padded as id 0. PUT_FLAG_COMPLETE finishes the record, and the store returns the id it
        // used, assigning a new one when entity.getId() is 0. Checking __id6 before reading
        // isVotable keeps a null Boolean from being unboxed. A null isVotable sends property id 0
        // and value 0, while a false exactVotes sends property 8 with value 0.
        long __assignedId = collect313311(
                cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id15, afterAnswerWrong,
                __id16, arSolutionId,
                0, null,
                0, null,
                __ID_questId, entity.getQuestId(),
                __id5, __id5 != 0 ? lsgTypeConverter.convertToDatabaseValue(lsgType) : 0,
                __ID_maxVotes, entity.getMaxVotes(),
                __id9, __id9 != 0 ? votingTypeConverter.convertToDatabaseValue(votingType) : 0,
                __id6, __id6 != 0 && isVotable ? 1 : 0,
                __ID_exactVotes, entity.getExactVotes() ? 1 : 0,
                0, 0,
                0, 0);

        // Storing the returned id back makes a later put of the same object overwrite this record
        // rather than insert another.
        entity.setId(__assignedId);
        return __assignedId;
    }
}
