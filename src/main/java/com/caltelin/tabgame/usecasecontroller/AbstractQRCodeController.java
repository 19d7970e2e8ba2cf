/*
 * Launches the ScanQRCode activity and, on RESULT_OK, turns the returned outcome into a QRO object
 * through the subclass's parseQRCode. The object is stored, and once the interaction ends
 * positively it is passed to executeSuccessorController. A parse error with a message shows an
 * alert asking for another code. Null results and empty-message errors stay silent, and no
 * successor runs for a null object. A static helper maps scanned content to a waypoint id.
 */
package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.dorvario.vidinoti.models.DorvarioQR;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanQRCode;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.WrappingNestedActivity;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;

/**
 * Abstract controller that starts the QR code scanner and parses the scanned content. If the content can be parsed, the
 * parsed object is handed to the successor controller specified by each subclass.
 */
public abstract class AbstractQRCodeController<QRO> extends AbstractActivityFirstUseCaseController<WrappingNestedActivity, ScanQRCode, ScanQRCodeOutcome> {

	private static final String LOG_TAG = AbstractQRCodeController.class.getSimpleName();
	private QRO qrCodeObject;

	public AbstractQRCodeController(Activity activity) {
		super(activity);
	}

	@Override
	protected Class<ScanQRCode> getActivityClass() {
		return ScanQRCode.class;
	}

	@Override
	protected void processInteractionOutcome(ScanQRCodeOutcome outcome) throws UseCaseControllerException {
		// Any result code other than RESULT_OK skips parsing entirely.
		if (Activity.RESULT_OK != getActivityResultCode()) {
			return;
		}
		try {
			qrCodeObject = parseQRCode(outcome);
			if (qrCodeObject == null) {
				// The empty message marks a null parse result, so the catch skips the alert for
				// it.
				throw new InvalidQRCodeException("");
			}
		} catch (InvalidQRCodeException e) {
			if (!e.getMessage().equals("")) {
				Util.showErrorAlert(R.string.qr_another_qr, e, getActivity());
			}
		}
	}

	protected abstract QRO parseQRCode(ScanQRCodeOutcome outcome) throws InvalidQRCodeException;

	protected QRO getQRCodeObject() {
		return qrCodeObject;
	}

	@Override
	protected void postUserInteraction() throws UseCaseControllerException {
		QRO qrCodeObject = getQRCodeObject();
		if (qrCodeObject == null) {
			return;
		}
		executeSuccessorController(qrCodeObject);
	}

	protected abstract void executeSuccessorController(QRO qrCodeObject) throws UseCaseControllerException;

	/**
	 * Takes the scanned content and reduces it to its basic form with DorvarioQR. It then extracts
	 * the waypoint code, parses it as a decimal int and looks up the waypoint id registered for
	 * that code. A code that is not a number makes Integer.parseInt throw NumberFormatException,
	 * which is not caught as InvalidQRCodeException.
	 */
	public static int readWaypointIdFromQRCode(Activity context, ScanQRCodeOutcome result) throws InvalidQRCodeException {
		final String contents = result.getContent(context);
		DorvarioQR qr = new DorvarioQR(context, contents);
		String basicQR = qr.getBasicQR();
		String wayPointQrCode = EventsUtil.Companion.readWaypointIdFromQRCode(basicQR);
		return QuestListPreference.INSTANCE.findWaypointIdByQrCode(Integer.parseInt(wayPointQrCode));
	}

}
