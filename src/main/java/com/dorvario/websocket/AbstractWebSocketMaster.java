/*
 * Tracks whether a socket session is logged in and uses that flag to guard the subclass hooks.
 * login calls doLogin once per session, and only with a non-empty token, a non-zero event and the
 * device online. reconnect does nothing unless logged in, while logout always calls doLogout
 * before clearing the flag. The current team defaults to an empty one.
 */
package com.dorvario.websocket;

import android.util.Log;

import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.WebSocketTeam;

public abstract class AbstractWebSocketMaster {

	private static final String LOG_TAG = "AbstractWebSocketMaster";

    private boolean isLoggedIn = false;
    private WebSocketTeam myTeam;

    protected abstract void init();

	protected abstract void doLogin(String userToken, int eventId);

    protected abstract void doLogout(String userToken, int eventId);

    public abstract void doReconnect();

    public abstract void disconnect();

    public abstract void registerWebSocketMessageListener(IOnSocketMessage listener);

    public abstract void unregisterWebSocketMessageListener(IOnSocketMessage listener);

    public abstract int getTotalMessageCountInQueue();


    public AbstractWebSocketMaster(){
        super();
        // init runs from this constructor, so when a subclass's init executes, that subclass's own
        // field initialisers have not run yet.
        myTeam = new WebSocketTeam(0, "", "", true, false);
        init();
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void login(String userToken, int eventId, boolean isOnline){
        Log.d(LOG_TAG,"--do login: "+(!isLoggedIn));
        if(userToken != null && !userToken.isEmpty() && eventId != 0 && isOnline && !isLoggedIn) {
            doLogin(userToken, eventId);
            isLoggedIn = true;
        }
    }

    public void logout(String userToken, int eventId){
        doLogout(userToken, eventId);
        isLoggedIn = false;
    }

    /**
     * Clears the flag without calling doLogout, so the next login calls doLogin again.
     */
    public void setLoggedOut() {
        isLoggedIn = false;
    }

    public void reconnect(){
        if (!isLoggedIn)
            return;
        doReconnect();
    }


    public void setMyTeam(WebSocketTeam myTeam) {
        this.myTeam = myTeam;
    }

    public WebSocketTeam getMyTeam() {
        return myTeam;
    }
}
