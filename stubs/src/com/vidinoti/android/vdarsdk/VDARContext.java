// Stand-in for an AR model (context) of the Vidinoti AR SDK (com.vidinoti.android.vdarsdk.VDARContext).
package com.vidinoti.android.vdarsdk;

public class VDARContext {

    private final String remoteID;

    VDARContext(String remoteID) {
        this.remoteID = remoteID;
    }

    public String getRemoteID() {
        return remoteID;
    }

    /** The stand-in's models carry no preview image. */
    public String getImageHiResURL() {
        return null;
    }

    @Override
    public String toString() {
        return "VDARContext[" + remoteID + "]";
    }
}
