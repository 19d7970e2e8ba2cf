/*
 * Holds one voting answer of a quest as a mark count whose meaning depends on the voting type: a
 * thumbs, smiley or star rating, or a multiple-choice tick. Marks are set directly or cycled by
 * addMark, and for the MC type they are kept in step with the inherited checked flag in both
 * directions. getVotes turns marks into a vote count, and the two drawable methods pick thumb or
 * smiley icons from the current marks.
 */
package com.caltelin.tabgame.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.enums.VotingType;

public class QuestVoting extends QuizMultipleChoice {


    private int marks;// {0-2}=thumbs|{0-3}=smiley|{0-5}=stars|{0 / 1}=MC.
    /**
     * Null until setType is called; the constructor leaves it unset, and all methods that read
     * marks by type dereference it, so set it first.
     */
    private VotingType type;

    public QuestVoting(String name) {
        super(name);
        marks = 0;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // For MC the mark mirrors the checked state: 1 when checked, 0 when not.
        if(type.equals(VotingType.MC)) {
            if (checked) {
                marks = 1;
            } else {
                marks = 0;
            }
        }
    }

    @Override
    public void toggleChecked() {
        // Reads the flag after the superclass toggled it, so marks follow the new state.
        super.toggleChecked();
        if(type.equals(VotingType.MC)) {
            if (isChecked()) {
                marks = 1;
            } else {
                marks = 0;
            }
        }
    }

    public VotingType getType() {
        return type;
    }

    public void setType(VotingType type) {
        this.type = type;
    }

    // thumbs and smileys count as a single vote once marked
    public int getVotes() {
        switch (type) {
            case Smileys:
            case Thumbs:
                if (marks > 0)
                    return  1;
                else
                    return  0;
            // Stars and MC count every mark, so a four-star vote counts 4.
            case Stars:
                return marks;
            case MC:
                return marks;
        }

        return 0;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;
        // setChecked rewrites marks for MC, so any non-zero value ends as 1: setMarks(3) leaves
        // marks at 1.
        if(type.equals(VotingType.MC)) {
            if (marks == 0) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        }
    }

    /**
     * Stars cycle 0..5 then 0, MC 0,1,0 with checked synced; Thumbs and Smileys wrap to 1 rather
     * than 0, so thumbs alternate 1 and 2 and smileys run 1,2,3,1. A value above the maximum
     * matches neither branch and stays.
     */
    public void addMark(){

        if(marks < maxMarks()){
            marks ++;
        } else if(marks == maxMarks()){
            marks = 0;
        }

        if(type.equals(VotingType.MC)) {
            if (marks == 0) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        }

        if((type.equals(VotingType.Thumbs)||type.equals(VotingType.Smileys)) && marks == 0){
            marks = 1;
        }
    }

    @Override
    public String toString() {
        return "[name: " + getName() +
                ", votingType: " + this.type +
                ", marks: " + marks;
    }

    /**
     * Thumbs only: 0 is neutral, 1 up, any other value such as 2 down; other types get null.
     */
    public Drawable getDrawableByVote(Context c) {
        if(type.equals(VotingType.Thumbs)) {
            if (getMarks() == 0) {
                return ContextCompat.getDrawable(c, R.drawable.thumb_neutral);
            } else if (getMarks() == 1) {
                return ContextCompat.getDrawable(c, R.drawable.thumb_up);
            } else {
                return ContextCompat.getDrawable(c, R.drawable.thumb_down);
            }
        } else {
            return null;
        }
    }

    /**
     * mark picks the icon being drawn (1 sad, 2 neutral, 3 happy); it gets the first drawable only
     * when it equals the current marks, else the other. Other mark values or types return null.
     */
    public Drawable getSmileyDrawableByVote(Context c, int mark) {
            if(type.equals(VotingType.Smileys)) {
            if(mark == 1){
                if (getMarks() == 1) {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_sad);
                } else {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_sad_null);
                }
            }
            else if(mark == 2){
                if (getMarks() == 2) {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_neutral);
                } else {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_neutral_null);
                }
            }
            else if(mark == 3){
                if (getMarks() == 3) {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_happy);
                } else {
                    return ContextCompat.getDrawable(c, R.drawable.smiley_happy_null);
                }

            }
        }
        return null;
    }

    private int maxMarks(){
        if(type == null) return 0;
        switch (type){
            case MC:      return 1;
            case Thumbs:  return 2;
            case Smileys: return 3;
            case Stars:   return 5;
        }
        return 0;
    }
}
