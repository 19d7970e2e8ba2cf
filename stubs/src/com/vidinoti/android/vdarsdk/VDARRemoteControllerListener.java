// Stand-in for the Vidinoti AR SDK's sync progress listener (com.vidinoti.android.vdarsdk).
package com.vidinoti.android.vdarsdk;

public interface VDARRemoteControllerListener {
    void onSyncProgress(VDARRemoteController controller, float progress, boolean isEntitySync, String priorityEntityId);
}
