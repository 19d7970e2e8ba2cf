/*
 * Reads a waypoint id from a scanned QR code and starts CheckInController only when that id equals
 * the waypoint this controller was made for. readWaypointIdFromQRCode comes from the base class
 * and may throw InvalidQRCodeException. A code naming another waypoint shows an error alert and
 * yields null.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractQRCodeController;

public class CheckinQRWaypointByQRCodeController extends AbstractQRCodeController<Integer> {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = CheckinQRWaypointByQRCodeController.class.getSimpleName();

    /**
     * Holds the waypointId
     */
    private final Integer waypointId;

    public CheckinQRWaypointByQRCodeController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected void executeSuccessorController(Integer id) throws UseCaseControllerException {
        CheckInController controller = new CheckInController(getActivity(), id);
        controller.execute();
    }

    @Override
    protected Integer parseQRCode(ScanQRCodeOutcome result) throws InvalidQRCodeException {
        int waypointIdFromQRCode = readWaypointIdFromQRCode(getActivity(), result);
        // waypointId is unboxed for this int comparison; for example, a code carrying 12 passes
        // for waypoint 12, while 13 shows the alert.
        if (waypointIdFromQRCode != waypointId) {
            Util.showErrorAlert(getActivity().getString(R.string.qr_another_qr), new InvalidQRCodeException(
                    "The waypointId stored in the QR code does not match the waypoint to check in."), getActivity());
            return null;
        }

        // The controller's own id is returned, which equals the id read from the code at this
        // point.
        return waypointId;
    }
}

/* End of CheckinQRWaypointByQRCodeController */
