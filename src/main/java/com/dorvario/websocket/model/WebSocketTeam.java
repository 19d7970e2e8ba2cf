/*
 * A team as the server sends it, filled once by the constructor. There are no setters, so the
 * values never change afterwards, and the icon string is passed on without being decoded here.
 */
package com.dorvario.websocket.model;

/**
 * A team as the socket server describes it. The icon is a Base64 image.
 */
public class WebSocketTeam {

    private int id;
    private String name;
    private String icon;
    private boolean visible;
    private boolean online;

    public WebSocketTeam(int id, String name, String icon, boolean visible, boolean online) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.visible = visible;
        this.online = online;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isOnline() {
        return online;
    }
}
