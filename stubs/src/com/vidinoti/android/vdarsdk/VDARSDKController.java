// Stand-in for the Vidinoti AR SDK controller (com.vidinoti.android.vdarsdk.VDARSDKController), which is not
// published on any registry. There is no camera or recogniser here: a run or a test presents what the camera
// would see with presentCode, presentContext and loseContext, and the controller hands it to the registered
// event receiver under the same switches the app sets (code recognition, ignored contexts).
package com.vidinoti.android.vdarsdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VDARSDKController {

    private static VDARSDKController instance;

    private VDARSDKControllerEventReceiver receiver;
    private boolean codesRecognition;
    /** The AR models in the local database, by remote ID, filled by VDARRemoteController's sync. */
    private final Map<String, VDARContext> contexts = new LinkedHashMap<>();
    private final Set<String> ignoredContexts = new HashSet<>();
    private VDARContext enteredContext;

    /** Null until startSDK has run. */
    public static VDARSDKController getInstance() {
        return instance;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    /** The stand-in keeps its models in memory, so the content directory and key are not read. */
    public static void startSDK(Context context, String contentDir, String licenseKey) {
        instance = new VDARSDKController();
    }

    /** The stand-in draws nothing on the activity. */
    public void setActivity(Activity activity) {
    }

    /** The latest receiver replaces the previous one. */
    public void registerEventReceiver(VDARSDKControllerEventReceiver receiver) {
        this.receiver = receiver;
    }

    /** Only the registered receiver is dropped. */
    public void unregisterEventReceiver(VDARSDKControllerEventReceiver receiver) {
        if (this.receiver == receiver) {
            this.receiver = null;
        }
    }

    public void setEnableCodesRecognition(boolean enable) {
        codesRecognition = enable;
    }

    public List<String> getAllContextIDs() {
        return new ArrayList<>(contexts.keySet());
    }

    public void setVisionContextIgnored(String remoteId, boolean ignored) {
        if (ignored) {
            ignoredContexts.add(remoteId);
        } else {
            ignoredContexts.remove(remoteId);
        }
    }

    /** Unloading drops the ignore flags and the context being tracked; the models stay in the database. */
    public void unloadAll() {
        ignoredContexts.clear();
        enteredContext = null;
    }

    /** The stand-in asks for no permission, so there is no result to handle. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Nothing is cached beyond the model list, so there is nothing to release. */
    public void releaseMemory() {
    }

    /** Loading is done once startSDK returns, so the task runs at once. */
    public void addNewAfterLoadingTask(Runnable task) {
        task.run();
    }

    public VDARContext getContext(String remoteId) {
        return contexts.get(remoteId);
    }

    public int getNbModelsInDB() {
        return contexts.size();
    }

    void addContext(VDARContext context) {
        contexts.put(context.getRemoteID(), context);
    }

    /** The camera reads a 1D/2D code: it reaches the receiver only while code recognition is on. */
    public void presentCode(String codeData, boolean specialCode) {
        if (!codesRecognition || receiver == null) {
            return;
        }
        ArrayList<VDARCode> codes = new ArrayList<>();
        codes.add(new VDARCode(codeData, specialCode));
        receiver.onCodesRecognized(codes);
    }

    /** The camera sees an AR target: only a model in the database that is not ignored is recognised. */
    public void presentContext(String remoteId) {
        VDARContext context = contexts.get(remoteId);
        if (context != null && !ignoredContexts.contains(remoteId) && receiver != null) {
            enteredContext = context;
            receiver.onEnterContext(context);
        }
    }

    /** The target leaves the camera view. */
    public void loseContext() {
        if (enteredContext != null && receiver != null) {
            VDARContext context = enteredContext;
            enteredContext = null;
            receiver.onExitContext(context);
        }
    }
}
