// Stand-in for the Vidinoti AR SDK prior that asks a sync for one AR model by remote ID
// (com.vidinoti.android.vdarsdk.VDARContextPrior).
package com.vidinoti.android.vdarsdk;

public class VDARContextPrior extends VDARPrior {

    private final String remoteID;

    public VDARContextPrior(String remoteID) {
        this.remoteID = remoteID;
    }

    public String getRemoteID() {
        return remoteID;
    }
}
