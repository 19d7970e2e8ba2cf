// Stand-in for the Vidinoti AR SDK's sync prior base type (com.vidinoti.android.vdarsdk.VDARPrior).
package com.vidinoti.android.vdarsdk;

public abstract class VDARPrior {
}
