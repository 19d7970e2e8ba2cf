/*
 * Data holder for a team with rank (platz), points kept as text, a number and a dummy flag;
 * compareTo lets team lists be sorted by rank.
 */
package com.caltelin.tabgame.model;

/**
 * Natural order is ascending platz; teams without a platz come last.
 */
public class Team implements Comparable<Team> {

    private static final String LOG_TAG = Team.class.getSimpleName();

    private Integer id;
    private String name;
    private Integer platz;
    /**
     * Defaults to an empty string, so getPunkte is non-null until null is set.
     */
    private String punkte = "";
    private Integer nr;
    private boolean isDummy = false;

    public Team() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public void setDummy(boolean dummy) {
        isDummy = dummy;
    }

    public Integer getPlatz() {
        return platz;
    }

    /**
     * Takes an int, so once set platz cannot return to null; until then getPlatz returns null.
     */
    public void setPlatz(int platz) {
        this.platz = platz;
    }

    public String getPunkte() {
        return punkte;
    }

    public void setPunkte(String punkte) {
        this.punkte = punkte;
    }

    public Integer getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Team another) {
        // Teams without a platz sort after all ranked teams and keep their order among themselves.
        if (this.platz == null || another.platz == null)
            return this.platz == null ? (another.platz == null ? 0 : 1) : -1;

        // Example: platz 2 against 5 returns -1, so rank 2 sorts first; equal ranks return 0.
        if (this.platz < another.platz)
            return -1;

        if (this.platz > another.platz)
            return 1;
        else
            return 0;
    }

}
