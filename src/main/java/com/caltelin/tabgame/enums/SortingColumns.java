package com.caltelin.tabgame.enums;

/**
 * The column the waypoint list is sorted by.
 */
public enum SortingColumns {
    name,
    /**
     * Sorts by number, then by sub number within the same number.
     */
    number,
    distance,
    points,
    icon
}
