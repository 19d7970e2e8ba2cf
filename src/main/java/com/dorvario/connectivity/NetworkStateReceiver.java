/*
 * Broadcast receiver that checks connectivity once for each broadcast and calls either
 * networkAvailable or networkUnavailable on every listener, in the order they were added. A
 * listener added twice is called twice.
 */
package com.dorvario.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners on every broadcast it receives whether a network is connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once before the loop, so every listener hears the same state. The intent's contents
        // are not looked at.
        boolean connected = Connectivity.isConnected(context);
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
