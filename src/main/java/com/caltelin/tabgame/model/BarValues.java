package com.caltelin.tabgame.model;

/**
 * One bar of the statistics: the own team against the other teams and the total.
 */
public class BarValues {

    private final String name;
    private final double myTeam;
    private final double otherTeam;
    private final double total;
    private final int imageResource;

    /**
     * Every value is final and set once here; a changed bar needs a new BarValues.
     */
    public BarValues(String name, double myTeam, double otherTeam, double total, int imageResource) {
        this.name = name;
        this.myTeam = myTeam;
        this.otherTeam = otherTeam;
        this.total = total;
        this.imageResource = imageResource;
    }

    public String getName() {
        return name;
    }

    public double getMyTeam() {
        return myTeam;
    }

    public double getOtherTeam() {
        return otherTeam;
    }

    public double getTotal() {
        return total;
    }

    /**
     * The drawable shown next to the bar.
     */
    public int getImageResource() {
        return imageResource;
    }
}
