/*
 * Scans a QR code and uses its raw text as is. An http or https web address is opened with an
 * ACTION_VIEW intent, and any other text is shown in an alert without a title.
 */
package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

public class DisplayQRCodeController extends AbstractQRCodeController<String> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = DisplayQRCodeController.class.getSimpleName();

	public DisplayQRCodeController(Activity activity) {
		super(activity);
	}

	@Override
	protected String parseQRCode(ScanQRCodeOutcome outcome) {
		return outcome.getContent(getActivity());
	}

	@Override
	protected void executeSuccessorController(String qrCodeObject) throws UseCaseControllerException {
		if (qrCodeObject == null) {
			return;
		}

		// Both tests are needed because WEB_URL also accepts addresses without a scheme, such as
		// "example.com"; those are shown as text instead.
		if (Patterns.WEB_URL.matcher(qrCodeObject).matches()
				&& (qrCodeObject.startsWith("http://") || qrCodeObject.startsWith("https://"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(qrCodeObject));
			// If no current activity is known, the link is dropped without notice.
			Activity activity = TabtourApp.getCurrentActivity();
			if (activity != null) {
				activity.startActivity(intent);
			}
		} else {
			Util.showAlertOkayWithoutTitle(getActivity(), qrCodeObject);
		}
	}
}
