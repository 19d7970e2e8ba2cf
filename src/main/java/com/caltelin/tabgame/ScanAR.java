package com.caltelin.tabgame;

import android.content.Intent;

import com.dorvario.vidinoti.ARActivity;

/**
 * Recognises an AR target with the AR SDK; the outcome is the target's remote id. The extra PARAM_ALLOWED_IDs
 * limits the targets that are recognised; without it every target is.
 */
public class ScanAR extends WrappingNestedActivity<ScanAROutcome> {

	private static final int REQUEST_AR = 1;

	@Override
	protected void startWrappedActivity() {
		Intent intent = new Intent(this, ARActivity.class);
		// The caller's allowed ids are passed on unchanged; without them the extra is null, and
		// every target is recognised.
		intent.putStringArrayListExtra(ARActivity.PARAM_ALLOWED_IDs, getIntent().getStringArrayListExtra(ARActivity.PARAM_ALLOWED_IDs));
		startActivityForResult(intent, REQUEST_AR);
	}

	@Override
	protected ScanAROutcome createOutcome(int requestCode, int resultCode, Intent data) {
		// Any other request code, a cancel or a result without a remote id gives no outcome, so
		// the screen finishes as cancelled.
		if (requestCode != REQUEST_AR || resultCode != RESULT_OK || data == null || !data.hasExtra(ARActivity.KEY_REMOTE_ID)) {
			return null;
		}
		return new ScanAROutcome(data.getStringExtra(ARActivity.KEY_REMOTE_ID));
	}
}
