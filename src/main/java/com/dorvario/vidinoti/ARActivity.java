/*
 * Runs a full-screen camera view driven by the Vidinoti AR SDK and returns what it finds through
 * the activity result: the remote ID of a recognised AR context under KEY_REMOTE_ID, or the data
 * of a scanned code under KEY_QR_SCANNED. onCreate registers the activity with the SDK controller
 * and applies the intent flags. onResume limits recognition to the PARAM_ALLOWED_IDs list and
 * re-attaches the sync progress listener; onPause detaches it and unloads the SDK content.
 * Entering a context stores its remote ID, and losing the context, resuming or pressing back then
 * finishes with that ID once it is non-empty.
 */
package com.dorvario.vidinoti;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.callbacks.Callback;
import com.vidinoti.android.vdarsdk.VDARAnnotationView;
import com.vidinoti.android.vdarsdk.VDARCode;
import com.vidinoti.android.vdarsdk.VDARContext;
import com.vidinoti.android.vdarsdk.VDARPrior;
import com.vidinoti.android.vdarsdk.VDARRemoteController;
import com.vidinoti.android.vdarsdk.VDARRemoteControllerListener;
import com.vidinoti.android.vdarsdk.VDARSDKController;
import com.vidinoti.android.vdarsdk.VDARSDKControllerEventReceiver;
import com.vidinoti.android.vdarsdk.camera.DeviceCameraImageSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Example of displaying AR object in camera view.
 */
public class ARActivity extends DorvarioCoreActivity implements VDARSDKControllerEventReceiver, VDARRemoteControllerListener {

	/**
	 * Result extra holding the remote ID of the last entered context, set by
	 * checkRemoteIdAndFinishIfNotEmpty.
	 */
	public static final String KEY_REMOTE_ID = "KEY_REMOTE_ID";
	/**
	 * Result extra holding the scanned code's data, parsed and written back as a Uri string.
	 */
	public static final String KEY_QR_SCANNED = "KEY_QR_SCANNED";

	/**
	 * Boolean intent extra; when absent it defaults to false, which turns code recognition off and
	 * hides the scanner overlay.
	 */
	public static final String PARAM_ALLOW_CODE_RECOGNITION = "PARAM_ALLOW_CODE_RECOGNITION";

	/**
	 * Contains List<String> of Remote IDs that are valid for the current use case.
	 */
	public static final String PARAM_ALLOWED_IDs = "PARAM_ALLOWED_IDs";
	/**
	 * Overlay shown while a context or code is detected; it is only changed through
	 * setTargetFoundBorder.
	 */
	private View targetFoundBorder;

	private ProgressBar progressSync;

	private VDARAnnotationView annotationView;
	private static final String LOG_TAG = "ARActivity";
	/**
	 * Empty until onEnterContext stores an ID; from then on checkRemoteIdAndFinishIfNotEmpty
	 * finishes the activity, because nothing here sets it back to empty.
	 */
	private String remoteId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // request full screen window since landscape would be full screen
        // anyway and we can have more room for displaying the camera feed
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The SDK controller gets the activity and the event receiver before the layout with the
		// annotation view is inflated; onDestroy unregisters the receiver.
		VDARSDKController.getInstance().setActivity(this);
		VDARSDKController.getInstance().registerEventReceiver(this);

		annotationView = null;

		// create the image sender
        try {
            // The new sender is not kept in a field; if it fails, the error is only logged and
            // setup goes on.
            new DeviceCameraImageSender();
        } catch (IOException e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }

        // set the view
        setContentView(R.layout.ar_activity);

		Toolbar toolbar = findViewById(R.id.ar_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		annotationView = (VDARAnnotationView) findViewById(R.id.arview);
		annotationView.setAnimationSpeed(1);
		progressSync = (ProgressBar) findViewById(R.id.progressbar);
		targetFoundBorder = findViewById(R.id.ar_found_border);

		View qrCodeScannerView = findViewById(R.id.qr_scanner_view);
		boolean codeRecognition = getIntent().getBooleanExtra(PARAM_ALLOW_CODE_RECOGNITION, false);
		if(codeRecognition) {
			VDARSDKController.getInstance().setEnableCodesRecognition(true);
			qrCodeScannerView.setVisibility(View.VISIBLE);
		}
		else {
			VDARSDKController.getInstance().setEnableCodesRecognition(false);
			qrCodeScannerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		VDARSDKController.getInstance().setActivity(this);
		annotationView.onResume();
		VDARRemoteController.getInstance().addProgressListener(this);
		disableARContext();
		setTargetFoundBorder(View.INVISIBLE);
		// If a context was entered before the activity went to the background, it finishes at once
		// with that ID instead of scanning again.
		checkRemoteIdAndFinishIfNotEmpty(null);

	}

	/**
	 * Marks each SDK context outside PARAM_ALLOWED_IDs as ignored and those inside as not ignored;
	 * for example, allowed [A] with contexts A and B leaves only A recognisable. Without the extra
	 * the flags stay as they are, and an empty list ignores every context.
	 */
	private void disableARContext () {
		ArrayList<String> allowedIds = null;
		if (getIntent() != null) {
			allowedIds = getIntent().getStringArrayListExtra(PARAM_ALLOWED_IDs);
		}

		if (allowedIds != null) {
			List<String> ids = VDARSDKController.getInstance().getAllContextIDs();
			for(String id : ids) {
				if (allowedIds.contains(id)) {
					VDARSDKController.getInstance().setVisionContextIgnored(id, false);
				}
				else {
					VDARSDKController.getInstance().setVisionContextIgnored(id, true);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		annotationView.onPause();
		VDARRemoteController.getInstance().removeProgressListener(this);
		VDARSDKController.getInstance().unloadAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VDARSDKController.getInstance().unregisterEventReceiver(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(LOG_TAG, "--onBackPressed_remoteId: " + remoteId);
		// With a stored remote ID the back press becomes an OK result carrying that ID; otherwise
		// the normal back handling runs through the callback.
		checkRemoteIdAndFinishIfNotEmpty(new Callback() {
			@Override
			public void call() {
				ARActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		VDARSDKController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(VDARSDKController.getInstance() != null){
			VDARSDKController.getInstance().releaseMemory();
		}
	}

	/*
	 * Handling of events received by the plugin. Refer to the VDARSDKControllerEventReceiver interface for other event types.
	 */

	/**
	 * Event handler called when a code (1D or 2D barcode) is detected.
	 */
	@Override
	public void onCodesRecognized(ArrayList<VDARCode> codes) {
		Log.v(LOG_TAG, "Code recognized:");
		Log.v(LOG_TAG, ""+codes);

		// Special codes are skipped; any other code shows the border, is returned as
		// KEY_QR_SCANNED and finishes the activity.
		for (VDARCode code : codes) {
			if (code.isSpecialCode()) {
				continue;
			}

			Uri uri = Uri.parse(code.getCodeData());
			if(uri != null) {
				setTargetFoundBorder(View.VISIBLE);
				setResult(RESULT_OK, new Intent().putExtra(KEY_QR_SCANNED, uri.toString()));
				finish();
			}
		}
	}

	/**
	 * Event handler called when an error preventing the plugin to start occurs, such as device incompatibility, etc.
	 */
	@Override
	public void onFatalError(final String errorDescription) {
		runOnUiThread(new Runnable() {
			public void run() {
				throw new NullPointerException(errorDescription);
			}
		});
	}

	@Override
	public void onSyncProgress(VDARRemoteController controller, float progress, boolean isEntitySync, String priorityEntityId) {
		if (progressSync != null) {
			// Progress below 100 is shown in tenths, e.g. 42.5 becomes 425, and makes the bar
			// visible and brings it to the front.
			if (progress < 100) {
				progressSync.setProgress((int) (progress * 10f));
				if (progressSync.getVisibility() != View.VISIBLE) {
					progressSync.setVisibility(View.VISIBLE);
					progressSync.bringToFront();
				}
			} else {
				// The check against 1000 lets the completion step run once: later reports of 100
				// find the bar already at 1000 and leave it alone.
				if (progressSync.getProgress() < 1000) {
					progressSync.setProgress(1000);
					progressSync.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onEnterContext(VDARContext vdarContext) {
		Log.v(LOG_TAG, "Context " + vdarContext + " detected.");
		setTargetFoundBorder(View.VISIBLE);
		// Only the ID is stored here; the activity finishes later, when the context is lost, on
		// resume, or when back is pressed.
		if (vdarContext != null) remoteId = vdarContext.getRemoteID();
	}

	private void setTargetFoundBorder(final int visibility) {
		// Posted to the UI thread, so SDK event handlers can call it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				targetFoundBorder.setVisibility(visibility);
			}
		});
	}

	/**
	 * Passing null makes this a pure check that finishes only when a remote ID is stored.
	 */
	private void checkRemoteIdAndFinishIfNotEmpty(Callback callback) {
		if (!remoteId.isEmpty()) {
			setResult(RESULT_OK, new Intent().putExtra(KEY_REMOTE_ID, remoteId));
			finish();
		} else if (callback != null) {
			callback.call();
		}
	}

	@Override
	public void onExitContext(VDARContext vdarContext) {
		Log.v(LOG_TAG, "Context " + vdarContext + " lost.");
		setTargetFoundBorder(View.INVISIBLE);
		// Losing a context after one was entered ends the activity with its ID.
		checkRemoteIdAndFinishIfNotEmpty(null);
	}

	@Override
	public void onTrackingStarted(int contextIndex, int detectionState) {
	}

	@Override
	public void onAnnotationsHidden() {
	}

	@Override
	public void onPresentAnnotations() {
	}

	@Override
	public void onRequireSynchronization(ArrayList<VDARPrior> priorsNeeded) {
		Log.d(LOG_TAG, "onRequireSynchronization");
	}
}
