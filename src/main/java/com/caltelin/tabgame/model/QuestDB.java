/*
 * Stores one quest as an ObjectBox entity: its texts, answer type, voting settings, offered and
 * correct answers, media lists and the user's input. The enum fields go into Integer columns
 * through their converters. Each list goes into a single String column through
 * StringListConverter. A WaypointDB reaches its quest through its questDB relation. Text fields
 * start as empty text and list fields as empty lists, so a freshly built quest has no null text or
 * list.
 */
package com.caltelin.tabgame.model;

import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;
import com.dorvario.core.database.StringListConverter;

import java.util.ArrayList;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The quest of a waypoint: texts, pictures, possible and correct answers and the user's input.
 */
@Entity
public class QuestDB {

    /**
     * This is the local key from the object store, and it is 0 on a quest that has not been put
     * yet. questId below is the separate server id.
     */
    @Id
    private long id;
    private long questId;
    private String name = "";
    private String description = "";
    private String task = "";
    @Convert(converter = QuestType.QuestTypeConverter.class, dbType = Integer.class)
    private QuestType lsgType;
    /**
     * Boxed, so it is null until set. isVotable() and getVotable() both return it, and unboxing a
     * null into a boolean throws.
     */
    private Boolean isVotable;
    private int maxVotes;
    private boolean exactVotes;
    /**
     * Read back through getTypeByInt, so a stored id it does not know makes loading the quest
     * throw.
     */
    @Convert(converter = VotingType.VotingTypeConverter.class, dbType = Integer.class)
    private VotingType votingType;
    /**
     * addLsg appends here in arrival order. getSolutions hands out this same list object, so edits
     * made through it change the entity.
     */
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> solutions = new ArrayList<>();
    /**
     * Kept apart from solutions. addCorrectLsg appends to it without checking that the answer is
     * also among the offered solutions.
     */
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> solutionsCorrect = new ArrayList<>();
    /**
     * setUserInput replaces the list object and addUserInput appends to it. userInputJson below is
     * a separate text that neither of them touches.
     */
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> userInput = new ArrayList<>();
    private String userInputJson = "";
    /**
     * The four media lists hold their strings as given. Only the two picture lists have add
     * methods; the sound lists can only be changed through the lists their getters return.
     */
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> descriptionPictures = new ArrayList<>();
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> descriptionSound = new ArrayList<>();
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> taskPictures = new ArrayList<>();
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private ArrayList<String> taskSound = new ArrayList<>();
    private String afterAnswerRight = "";
    private String afterAnswerWrong = "";
    private String arSolutionId = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getQuestId() {
        return questId;
    }

    public void setQuestId(long questId) {
        this.questId = questId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public QuestType getLsgType() {
        return lsgType;
    }

    public void setLsgType(QuestType lsgType) {
        this.lsgType = lsgType;
    }

    public Boolean isVotable() {
        return isVotable;
    }

    public Boolean getVotable() {
        return isVotable;
    }

    public void setVotable(Boolean votable) {
        isVotable = votable;
    }

    public int getMaxVotes() {
        return maxVotes;
    }

    public void setMaxVotes(int maxVotes) {
        this.maxVotes = maxVotes;
    }

    public boolean getExactVotes() {
        return exactVotes;
    }

    public void setExactVotes(boolean exactVotes) {
        this.exactVotes = exactVotes;
    }

    public VotingType getVotingType() {
        return votingType;
    }

    public void setVotingType(VotingType votingType) {
        this.votingType = votingType;
    }

    /**
     * The options offered to the user.
     */
    public ArrayList<String> getSolutions() {
        return solutions;
    }

    /**
     * Appends without checks, so the same option added twice appears twice.
     */
    public void addLsg(String solution) {
        solutions.add(solution);
    }

    public ArrayList<String> getSolutionsCorrect() {
        return solutionsCorrect;
    }

    public void addCorrectLsg(String solution) {
        solutionsCorrect.add(solution);
    }

    public ArrayList<String> getUserInput() {
        return userInput;
    }

    /**
     * Replaces the list object itself. A null list makes a later addUserInput throw.
     */
    public void setUserInput(ArrayList<String> userInput) {
        this.userInput = userInput;
    }

    public void addUserInput(String input) {
        userInput.add(input);
    }

    public String getUserInputJson() {
        return userInputJson;
    }

    public void setUserInputJson(String userInputJson) {
        this.userInputJson = userInputJson;
    }

    public ArrayList<String> getDescriptionPictures() {
        return descriptionPictures;
    }

    public void addDescriptionPicture(String picture) {
        descriptionPictures.add(picture);
    }

    public ArrayList<String> getDescriptionSound() {
        return descriptionSound;
    }

    public ArrayList<String> getTaskPictures() {
        return taskPictures;
    }

    public void addTaskPicture(String picture) {
        taskPictures.add(picture);
    }

    public ArrayList<String> getTaskSound() {
        return taskSound;
    }

    public String getAfterAnswerRight() {
        return afterAnswerRight;
    }

    public void setAfterAnswerRight(String afterAnswerRight) {
        this.afterAnswerRight = afterAnswerRight;
    }

    public String getAfterAnswerWrong() {
        return afterAnswerWrong;
    }

    public void setAfterAnswerWrong(String afterAnswerWrong) {
        this.afterAnswerWrong = afterAnswerWrong;
    }

    public String getArSolutionId() {
        return arSolutionId;
    }

    public void setArSolutionId(String arSolutionId) {
        this.arSolutionId = arSolutionId;
    }
}
