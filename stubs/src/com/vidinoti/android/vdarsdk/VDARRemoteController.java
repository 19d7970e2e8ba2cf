// Stand-in for the Vidinoti AR SDK's remote controller (com.vidinoti.android.vdarsdk.VDARRemoteController).
// There is no Vidinoti server: a sync stores one model per requested remote ID in the controller's database,
// then reports progress 100 and a completed update, posted to the main thread.
package com.vidinoti.android.vdarsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class VDARRemoteController {

    private static final VDARRemoteController instance = new VDARRemoteController();

    private final List<VDARRemoteControllerListener> listeners = new CopyOnWriteArrayList<>();
    /** 0..100; nothing to load counts as loaded. */
    private float progress = 100;

    public static VDARRemoteController getInstance() {
        return instance;
    }

    public void addProgressListener(VDARRemoteControllerListener listener) {
        listeners.add(listener);
    }

    public void removeProgressListener(VDARRemoteControllerListener listener) {
        listeners.remove(listener);
    }

    public float getProgress() {
        return progress;
    }

    public void syncRemoteContextsAsynchronouslyWithPriors(final ArrayList<VDARContextPrior> priors, final Observer observer) {
        progress = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> fetched = new ArrayList<>();
                for (VDARContextPrior prior : priors) {
                    VDARSDKController.getInstance().addContext(new VDARContext(prior.getRemoteID()));
                    fetched.add(prior.getRemoteID());
                }
                setProgress(100);
                observer.update(null, new ObserverUpdateInfo(true, fetched));
            }
        });
    }

    private void setProgress(float progress) {
        this.progress = progress;
        for (VDARRemoteControllerListener listener : listeners) {
            listener.onSyncProgress(this, progress, false, null);
        }
    }

    public static class ObserverUpdateInfo {
        private final boolean completed;
        private final List<String> fetchedContexts;

        ObserverUpdateInfo(boolean completed, List<String> fetchedContexts) {
            this.completed = completed;
            this.fetchedContexts = fetchedContexts;
        }

        public boolean isCompleted() {
            return completed;
        }

        public List<String> getFetchedContexts() {
            return fetchedContexts;
        }
    }
}
