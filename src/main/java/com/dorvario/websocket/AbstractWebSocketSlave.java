/*
 * Base for a socket feature that logs in over the AbstractSocketClient held in sender and keeps
 * the connection alive with a reconnect timer. login starts the timer, calls doLogin only if the
 * socket is connected, and marks the slave logged in either way. When onOpen is called, it stops
 * the timer and, if logged in, calls shouldDoOnOpen so the subclass can redo its setup. onClose
 * starts the timer again, and the timer's action asks the client to reconnect. Requests are
 * stamped with the event id and token by addGeneralDataNeededForEachRequest.
 */
package com.dorvario.websocket;

import android.util.Log;

import com.dorvario.core.timer.AbstractTimer;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketConnectionHandler;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to send informations over their server.
 */
public abstract class AbstractWebSocketSlave implements ISocketConnectionHandler, ISocketObserver, IOnSocketMessage, AbstractSocketClient.IOnSocketRestartConnectionListener {

    private static final String LOG_TAG = "AbstractWebSocketSlave";

    private static final String KEY_TOKEN = "token";
    protected static final String KEY_EVENT = "event";

    private AbstractTimer timer;

    /**
     * Must be set by the subclass before sendPlainText, addMessageToQueueIfNotDouble, disconnect
     * or reconnectSocket, which use it without a null check; isConnected and
     * getMessageCountInQueue treat null as disconnected or empty.
     */
    protected AbstractSocketClient sender;

    // if set, used once instead of getToken() / getEventId()
    protected String TOKEN_TO_USE_ONCE = null;
    protected Integer EVENT_ID_TO_USE_ONCE = null;

    protected final Object wsMessageMutex = new Object();
    protected  LinkedList<IOnSocketMessage> wsMessageListener;

    /**
     * Set by login even while the socket is down, so onOpen can run shouldDoOnOpen once it
     * connects.
     */
    private boolean isLoggedIn;

    protected AbstractWebSocketSlave() {
        super();
        isLoggedIn = false;
        wsMessageListener = new LinkedList<>();
    }

    protected abstract void doLogin(String userToken, int id);
    protected abstract void doLogout(String userToken, int id);

    public abstract String getToken();
    public abstract int getEventId();
    // allow reconnect for this slave?
    public abstract boolean allowReconnect();

    public void onOpen() {
        stopReconnectTimer();
        if (isLoggedIn)
            shouldDoOnOpen();
    }

    protected abstract void shouldDoOnOpen();

    /**
     * Is called by callback of WebSocket if it is disconnected.
     */
    public void onClose() {
        Log.e(LOG_TAG, "Connection lost-need reconnect");
        startReconnectTimer();
    }
    /**
     * @param listener The listener to be registered.
     */
    @Override
    public void registerSocketMessageListener(IOnSocketMessage listener) {
        // Clearing first keeps at most one listener, so registering a second one replaces the
        // first.
        synchronized (wsMessageMutex) {
            this.wsMessageListener.clear();
            this.wsMessageListener.add(listener);
        }
    }

    /**
     * @param listener The listener to be unregistered.
     */
    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage listener) {
        synchronized (wsMessageMutex) {
            this.wsMessageListener.remove(listener);
        }
    }

    public boolean isConnected() {
        return sender != null && sender.isConnected.get();
    }

    public final void login(String token, int eventId){
        // The timer only starts when reconnect is allowed and the socket is down: a connected
        // socket logs in at once, and a disconnected one waits for onOpen.
        startReconnectTimer();
        if (isConnected()) {
            doLogin(token, eventId);
        }
        isLoggedIn = true;
    }

    public final void logout(String token, int eventId){
        stopReconnectTimer();
        doLogout(token, eventId);
        isLoggedIn = false;
    }


    private void startReconnectTimer() {
        // A running timer is kept as it is, so repeated onClose calls do not reset its wait.
        if (timer != null && timer.isRunning()) {
            return;
        }
        stopReconnectTimer();

        // if reconnect is disallowed for this slave there is no reason to start new timer
        if (!allowReconnect()) return;

        // if websocket connection is closed start timer to restart it every X seconds
        if (!isConnected()) {
            // After 10000 ms the timer asks the client to reconnect; onOpen stops it once the
            // socket is back.
            timer = new AbstractTimer(10*1000) {
                @Override
                public void onPerform() {
                    Log.e(LOG_TAG, "Trying to reconnect to WebSocket after 10 seconds.");
                    reconnectSocket();
                }
            };
            timer.start();
        }
    }

    /**
     * Called from logout and onOpen, so no timer is left once the socket is open or the user has
     * logged out.
     */
    protected void stopReconnectTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

	public int getMessageCountInQueue() {
		return sender != null ? sender.count() : 0;
	}

    public void sendPlainText(SocketMessage pMessage) {
        sender.sendMessage(pMessage);
    }

    public void addMessageToQueueIfNotDouble(SocketMessage pMessage) {
        sender.addMessageToQueueIfNotDouble(pMessage);
    }

    public void disconnect() {
        sender.disconnect();
    }

    public void reconnectSocket() {
        sender.reconnectSocket();
    }

    /**
     * Synchronized so that two calls of this method cannot both use the same one-shot value.
     */
    protected synchronized JSONObject addGeneralDataNeededForEachRequest(JSONObject json) {
        try {

            // A null token is only logged, and the request is still built.
            if (getToken() == null) {
                Log.e(LOG_TAG, "+++++token is null+++++");
            }
            // Each one-shot value is used, and cleared, on its own.
            if( EVENT_ID_TO_USE_ONCE != null) {
                // For example, with EVENT_ID_TO_USE_ONCE set to 7, this request carries event 7
                // and the next one carries getEventId().
                json.put(KEY_EVENT, EVENT_ID_TO_USE_ONCE);
                EVENT_ID_TO_USE_ONCE = null;
            }
            else {
                json.put(KEY_EVENT, getEventId());
            }
            if( TOKEN_TO_USE_ONCE != null){
                json.put(KEY_TOKEN, TOKEN_TO_USE_ONCE);
                TOKEN_TO_USE_ONCE = null;
            }
            else {
                json.put(KEY_TOKEN, getToken());
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        return json;
    }
}
