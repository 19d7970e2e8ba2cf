package com.dorvario.websocket;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvario.connectivity.NetworkStateReceiver;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketConnectionHandler;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one WebSocket connection: it reconnects on network changes and on drops, and fans events
 * out to registered listeners. Subclasses own the outgoing message queue.
 */
public abstract class AbstractSocketClient extends WebSocketAdapter implements Runnable, ISocketObserver {

    private static final String LOG_TAG = "AbstractSocketClient";

    /**
     * Time the client waits before it tries to reconnect in milliseconds.
     */
    private static final int RECONNECT_DELAY = 500;

    /**
     * Maximal amount of reconnects if it fails at first.
     */
    private static final int MAX_RECONNECTS = 10;

    /**
     * The URI of the WebSocket server.
     */
    private String wsURI = "";

    /**
     * Reference to the SocketClient. It is needed for
     * sending method.
     */
    private WebSocket webSocket;

    /**
     * Needed for synchronizing different threads.
     */
    public final Object wsMessageMutex = new Object();

    /**
     * Needed for synchronizing message queueing.
     */
    public final Object messageQueueMutex = new Object();

    /**
     * Needed for synchronizing different threads.
     */
    public final Object wsConnectionMutex = new Object();

    /**
     * listener on a new message
     */
    protected LinkedList<IOnSocketMessage> wsMessageListener = new LinkedList<>();

    /**
     * listener on connection open and close
     */
    protected LinkedList<ISocketConnectionHandler> wsConnectionListener = new LinkedList<>();

    /**
     * listener if socket has restart connection
     */
    protected IOnSocketRestartConnectionListener wsRestartConnectionListener;

    /**
     * If a running is still active.
     */
    private boolean isRunning = false;

    /**
     * If a connection attempt is in progress.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);

    /**
     * If the WebSocket is connected.
     */
    public AtomicBoolean isConnected = new AtomicBoolean(false);

    /**
     * Counting the reconnects.
     */
    private int reconnects = 0;

    /**
     * This variable contains the context if set.
     */
    private Context context;

    /**
     * Reopens the socket on network changes; null while disconnected.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Creating an instance registers a connectivity receiver on the application context; disconnect
     * unregisters it and open registers it again.
     */
    public AbstractSocketClient(String wsURIString) {
        wsURI = wsURIString;

        initNetworkStateReceiver();

        try {
            WebSocketFactory factory = new WebSocketFactory();
            // The connect timeout is 60000 ms, i.e. 60 s.
            factory.setConnectionTimeout(60000);

            // If creation fails, webSocket stays null; open and sendTextMessage check for that,
            // but disconnect does not.
            webSocket = factory.createSocket(wsURIString);
            webSocket.addListener(this);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to initiate websocket", e);
        }
    }

    /**
     * @return The URI of the WebSocket server.
     */
    protected String getWsUri() {
        return wsURI;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the connection.
     */
    public synchronized void open() {
        if (networkStateReceiver == null) {
            initNetworkStateReceiver();
        }
        if (webSocket != null) {
            WebSocketState state = webSocket.getState();
            switch (state) {
                case CREATED:
                    Log.d(LOG_TAG, "State CREATED: " + wsURI);
                    if (!isConnecting.get()) {
                        webSocket.connectAsynchronously();
                        isConnecting.set(true);
                    }
                    break;

                case CONNECTING:
                    Log.d(LOG_TAG, "State CONNECTING: " + wsURI);
                    isConnecting.set(true);
                    break;

                case OPEN:
                    Log.d(LOG_TAG, "State OPEN: " + wsURI);

                    if (!isRunning) {
                        start();
                    }
                    break;

                case CLOSING:
                    Log.d(LOG_TAG, "State CLOSING:" + wsURI);
                    break;

                case CLOSED:
                    Log.e(LOG_TAG, "State CLOSED: " + wsURI);

                    if (!isConnecting.get()) {
                        Log.d(LOG_TAG, "Reconnect to WS: " + wsURI);

                        try {
                            // A closed socket cannot reconnect, so recreate() builds a new one
                            // with the same settings and replaces the field.
                            webSocket = webSocket.recreate().connectAsynchronously();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Could not recreate webSocket", e);
                        }

                        isConnecting.set(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disconnects the WebSocket.
     */
    public void disconnect() {
        // Pushing the counter past MAX_RECONNECTS stops onDisconnected from scheduling a retry
        // after a deliberate disconnect.
        reconnects = MAX_RECONNECTS + 1;
        isConnected.set(false);
        isConnecting.set(false);
        if (networkStateReceiver != null) {
            DorvarioCoreApplication.getAppContext().unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        webSocket.disconnect();
        Log.d(LOG_TAG, "disconnecting");
    }

    /**
     * @return true, if the reading thread is still running.
     */
    private boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * When not connected, this reopens the socket; when connected but the reading thread is
     * stopped, it only restarts the thread.
     */
    public void reconnectSocket() {
        if(!isConnected.get()) {
            open();
        }
        else {
            if(!isRunning()) {
                start();
            }
        }
    }

    /**
     * Sends a Text message over WebSocket. If it is not connected
     * it won't be transmitted.
     *
     * @param text The text to be sent.
     */
    public void sendTextMessage(String text) {
        if (webSocket != null) {
            webSocket.sendText(text);
        }
    }

    /**
     * Starts the reading thread.
     */
    protected void start() {
        // Each call starts a new thread; callers check isRunning first, and subclasses are
        // expected to set it through setRunning.
        Thread wsThread = new Thread(this);
        wsThread.start();
    }

    /**
     * Registers a receiver that reopens the socket when the network becomes available.
     */
    private void initNetworkStateReceiver() {
        Context appContext = DorvarioCoreApplication.getAppContext();

        if(appContext != null) {

            Log.i(LOG_TAG, "initNetworkStateReceiver For WebSockets");

            networkStateReceiver = new NetworkStateReceiver();
            networkStateReceiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {

                @Override
                public void networkAvailable() {
                    AbstractSocketClient.this.open();
                }

                @Override
                public void networkUnavailable() {
                    // do nothing
                }
            });
            // CONNECTIVITY_ACTION triggers open() on every change, including while the socket is
            // already open; open() handles each state.
            appContext.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        else {
            Log.w(LOG_TAG, "initNetworkStateReceiver FAILED. Offline Uploader doesn't work correctly");
        }
    }

    /**
     * Opening the listening on a message.
     *
     * @param websocket The connected socket.
     * @throws Exception The exception to be thrown.
     * @see com.neovisionaries.ws.client.WebSocketAdapter#onConnected(com.neovisionaries.ws.client.WebSocket,
     * java.util.Map)
     */
    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers)
            throws Exception {
        Log.d(LOG_TAG, "Connected to: " + wsURI);
        // The order matters: listeners are notified while isConnecting is still true, and the
        // reconnect counter resets only after a successful connect.
        isConnected.set(true);
        onOpenLoopThrough();
        reconnects = 0;
        isConnecting.set(false);
        if (!isRunning)
            start();
    }

    /**
     * @see com.neovisionaries.ws.client.WebSocketAdapter#onDisconnected(com.neovisionaries.ws.client.WebSocket,
     * com.neovisionaries.ws.client.WebSocketFrame,
     * com.neovisionaries.ws.client.WebSocketFrame, boolean)
     */
    @Override
    public void onDisconnected(WebSocket websocket,
                               WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                               boolean closedByServer) throws Exception {
        isConnected.set(false);
        isConnecting.set(false);
        webSocket.disconnect();

        // Close listeners are notified on the main looper, because this callback runs on a socket
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onCloseLoopThrough();
            }
        };

        mainHandler.obtainMessage().sendToTarget();
        // With MAX_RECONNECTS at 10 and a 500 ms delay, up to 10 retries are made, each about 0.5
        // s after a drop.
        reconnects++;

        if (reconnects > MAX_RECONNECTS) {
            Log.d(LOG_TAG, "Connection to server lost - retry failed");
        } else {
            Log.e(LOG_TAG, "connection lost - retry connect (" + reconnects + ") " + wsURI);
            // The delay runs on its own thread so the WebSocket callback thread is not blocked by
            // the sleep.
            Thread delay = new Thread(new Runnable() {
                @Override
                public void run() {
                    // give WebSocket some time
                    try {
                        Thread.sleep(RECONNECT_DELAY);
                    } catch (InterruptedException ex) {
                        Log.e(LOG_TAG, "", ex);
                    }
                    AbstractSocketClient.this.reconnectSocket();
                }
            });
            delay.start();
        }
    }

    /**
     * Sends onOpen to all listeners.
     */
    protected void onOpenLoopThrough() {
        synchronized (wsConnectionMutex) {
            for (ISocketConnectionHandler listener : wsConnectionListener) {
                listener.onOpen();
            }
        }
    }

    /**
     * Sends onClose to all listeners.
     */
    protected void onCloseLoopThrough() {
        synchronized (wsConnectionMutex) {
            for (ISocketConnectionHandler listener : wsConnectionListener) {
                listener.onClose();
            }
        }
    }

    /**
     * Thrown when an error or an I/O error occurs on the comunnication
     * with the server.
     * @param websocket The socket the error occurred on.
     * @param cause The exception.
     * @throws Exception The exception to be thrown.
     */
    @Override
    public void onError(WebSocket websocket, WebSocketException cause)
            throws Exception {
        Log.e(LOG_TAG, "WS onError " + wsURI + " \t" + cause.getMessage());
        // An error is no deliberate disconnect: the reconnect counter stays, so onDisconnected
        // still retries after a dropped connection.
        isConnected.set(false);
        isConnecting.set(false);
        webSocket.disconnect();
    }

    @Override
    public void onTextMessage(WebSocket socket, String text) throws Exception {
        Log.d(LOG_TAG, "=> wsURI: " + wsURI + " \treceived: " + text);
        // Parsing and dispatch happen under the same lock that guards listener registration, so
        // the listener list cannot change during dispatch.
        synchronized (wsMessageMutex) {
            try {

                // Messages that are not JSON objects are logged and dropped.
                JSONObject o;
                o = new JSONObject(text);
                onTextMessageLoopThrough(o);

            } catch (JSONException e1) {
                Log.e(LOG_TAG, "", e1);
            }
        }
    }

    /**
     * Sends message to all listeners.
     * @param json The received message.
     */
    protected abstract void onTextMessageLoopThrough(JSONObject json);

    /**
     * @param listener The listener to be registered.
     */
    @Override
    public void registerSocketMessageListener(IOnSocketMessage listener) {
        synchronized (wsMessageMutex) {
            // Removing the listener first makes repeated registration idempotent and moves the
            // listener to the end of the list.
            wsMessageListener.remove(listener);
            wsMessageListener.add(listener);
        }
    }

    /**
     * @param listener The listener to be unregistered.
     */
    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage listener) {
        synchronized (wsMessageMutex) {
            wsMessageListener.remove(listener);
        }
    }

    /**
     * @param listener The listener to be registered.
     */
    public void registerSocketConnectionListener(ISocketConnectionHandler listener) {
        synchronized (wsConnectionMutex) {
            wsConnectionListener.remove(listener);
            wsConnectionListener.add(listener);
        }
    }

    /**
     * @param listener The listener to be unregistered.
     */
    public void unregisterWebSocketConnectionListener(ISocketConnectionHandler listener) {
        synchronized (wsConnectionMutex) {
            wsConnectionListener.remove(listener);
        }
    }

    /**
     * @param listener The listener to be registered.
     */
    public void registerSocketRestartListener(IOnSocketRestartConnectionListener listener) {
        this.wsRestartConnectionListener = listener;
    }

    public abstract int count();

    public abstract void addMessageToQueueIfNotDouble(SocketMessage pMessage);

    protected abstract boolean messageCriteria(SocketMessage pMessage);

    protected abstract SocketMessage getAndRemoveMessage(SocketMessage pMessage);

    protected abstract void sendMessage(SocketMessage pMessage);

    /**
     * Message to be sent and received if reconnection has happened.
     */
    public interface IOnSocketRestartConnectionListener {
        void onRestartSocketConnection( String uri);
    }
}
