package com.caltelin.tabgame.model;

/**
 * An option of a multiple choice quest that the user can check.
 */
public class QuizMultipleChoice {

    private final String name;
    /**
     * Starts false; toggleChecked flips it, so two calls restore the old state.
     */
    private boolean checked;

    public QuizMultipleChoice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
