package com.caltelin.tabgame;

import android.content.Intent;

import com.dorvario.vidinoti.UtilsVidinoti;

/**
 * Scans a QR code with the scanner of the AR SDK; the outcome is the scanned text.
 */
public class ScanQRCode extends WrappingNestedActivity<ScanQRCodeOutcome> {

	@Override
	protected void startWrappedActivity() {
		// The SDK starts the scanner for result on this activity, so its result comes back through
		// createOutcome.
		UtilsVidinoti.INSTANCE.startQRScanner(this);
	}

	@Override
	protected ScanQRCodeOutcome createOutcome(int requestCode, int resultCode, Intent data) {
		// empty means nothing was scanned
		String content = UtilsVidinoti.INSTANCE.handleQRResult(requestCode, resultCode, data);
		return content.isEmpty() ? null : new ScanQRCodeOutcome(content);
	}
}
