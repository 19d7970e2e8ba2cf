// Stand-in for a code (1D/2D barcode) read by the Vidinoti AR SDK (com.vidinoti.android.vdarsdk.VDARCode).
package com.vidinoti.android.vdarsdk;

public class VDARCode {

    private final String codeData;
    private final boolean specialCode;

    VDARCode(String codeData, boolean specialCode) {
        this.codeData = codeData;
        this.specialCode = specialCode;
    }

    /** A special code is one of the SDK's own codes rather than app data. */
    public boolean isSpecialCode() {
        return specialCode;
    }

    public String getCodeData() {
        return codeData;
    }

    @Override
    public String toString() {
        return codeData;
    }
}
