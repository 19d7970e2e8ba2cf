// Stand-in for the Vidinoti AR SDK's camera/annotation view (com.vidinoti.android.vdarsdk.VDARAnnotationView).
// It renders no camera feed or annotations, so it is a plain empty view; what the camera would see is presented
// through VDARSDKController.
package com.vidinoti.android.vdarsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VDARAnnotationView extends View {

    public VDARAnnotationView(Context context) {
        super(context);
    }

    public VDARAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No annotations are animated. */
    public void setAnimationSpeed(float speed) {
    }

    /** No camera preview to start. */
    public void onResume() {
    }

    /** No camera preview to stop. */
    public void onPause() {
    }
}
