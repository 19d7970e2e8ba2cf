/*
 * Shows a non-cancelable operator-call message with an OK button that callers reach through
 * getButton. Each show vibrates, but a static timestamp shared by all instances throttles the
 * vibration.
 */
package com.caltelin.tabgame.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

public class OpcallDialog extends Dialog {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = OpcallDialog.class.getSimpleName();
	/**
	 * Counts dialogs constructed minus those cancelled; a plain dismiss() does not lower it.
	 */
	protected static int count;
	private static long lastVibrationTime;
	protected String msg = "";
	protected Button button;

	private TextView txtMsg;

	public OpcallDialog(Context context) {
		super(context);
		count++;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.opcalldialog);
		this.setCancelable(false);
		txtMsg = (TextView) findViewById(R.id.opcall_dialog_txt_Message); 
		button = (Button) findViewById(R.id.opcall_dialog_btn_ok);
	}

	public static int getInstanceCount() {
		return count;
	}

	@Override
	public void show() {
		super.show();
		// Vibrate at most once per second
		if (System.currentTimeMillis() - lastVibrationTime > Constants.VIBRATION_OPCALL_LIMIT) {
			lastVibrationTime = System.currentTimeMillis();
			Util.singleVibration(getContext(), Constants.VIBRATION_OPCALL);
		}
	}

	@Override
	public void cancel() {
		count--;
		super.cancel();
	}

	public String getText() {
		return msg;
	}

	public void setText(String msg) {
		// msg mirrors the text view so that getText returns what was last set.
		this.msg = msg;
		txtMsg.setText(msg);
	}

	public Button getButton() {
		return button;
	}
}
