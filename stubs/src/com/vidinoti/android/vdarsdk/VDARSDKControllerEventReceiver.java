// Stand-in for the Vidinoti AR SDK's event receiver interface (com.vidinoti.android.vdarsdk), written from
// the methods ARActivity overrides.
package com.vidinoti.android.vdarsdk;

import java.util.ArrayList;

public interface VDARSDKControllerEventReceiver {
    void onCodesRecognized(ArrayList<VDARCode> codes);

    void onFatalError(String errorDescription);

    void onEnterContext(VDARContext context);

    void onExitContext(VDARContext context);

    void onTrackingStarted(int contextIndex, int detectionState);

    void onAnnotationsHidden();

    void onPresentAnnotations();

    void onRequireSynchronization(ArrayList<VDARPrior> priorsNeeded);
}
