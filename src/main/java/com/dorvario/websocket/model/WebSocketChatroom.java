package com.dorvario.websocket.model;

import java.util.ArrayList;

/**
 * A chat room as the socket server describes it: a name, the token that addresses it, whether it
 * is active, and the ids of the member teams.
 */
public class WebSocketChatroom {

    private String chatName;
    /**
     * Messages address the room by this token.
     */
    private String chatToken;
    private boolean chatOnline;
    /**
     * Ids of member teams. The list is stored as passed and the getter returns it, so changes
     * either side show here.
     */
    private ArrayList<Integer> chatMember;

    public WebSocketChatroom(String chatName, String chatToken, boolean chatOnline, ArrayList<Integer> chatMember) {
        this.chatName = chatName;
        this.chatToken = chatToken;
        this.chatOnline = chatOnline;
        this.chatMember = chatMember;
    }

    public String getChatName() {
        return chatName;
    }

    public String getChatToken() {
        return chatToken;
    }

    public boolean isChatOnline() {
        return chatOnline;
    }

    public ArrayList<Integer> getChatMember() {
        return chatMember;
    }

    @Override
    public String toString() {
        return "WebSocketChatroom [chatName=" + chatName + ", chatToken=" + chatToken + ", chatOnline=" + chatOnline
                + ", chatMember=" + chatMember + "]";
    }
}
