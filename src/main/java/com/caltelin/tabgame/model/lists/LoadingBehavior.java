package com.caltelin.tabgame.model.lists;

/**
 * When the waypoint list is loaded from the server.
 */
public enum LoadingBehavior {
    /** Only when no waypoint is stored. */
    LoadListIfEmpty,
    /** Always. */
    LoadNewList
}
