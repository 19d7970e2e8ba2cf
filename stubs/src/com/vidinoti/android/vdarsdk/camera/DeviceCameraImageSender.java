// Stand-in for the Vidinoti AR SDK's camera frame source (com.vidinoti.android.vdarsdk.camera.DeviceCameraImageSender).
// No camera is opened: frames are replaced by what a run presents through VDARSDKController.
package com.vidinoti.android.vdarsdk.camera;

import java.io.IOException;

public class DeviceCameraImageSender {

    public DeviceCameraImageSender() throws IOException {
    }
}
