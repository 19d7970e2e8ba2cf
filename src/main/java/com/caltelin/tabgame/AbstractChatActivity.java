/*
 * Keeps a chat screen's send bar clear of the soft keyboard and polls on a timer while the screen
 * is resumed. onResume finds the views, hooks the message field's touch and a global layout
 * listener, and starts a Timer; onPause cancels the timer and removes the listener. Each layout
 * pass compares the root view's height with the visible window frame to decide whether the
 * keyboard is showing. On each change, changeKeyboardHeight resizes ll_send_bottom and asks the
 * subclass to redraw. Every timer tick runs the subclass's doTimerTask and then refreshes the
 * offline notice on the UI thread.
 */
package com.caltelin.tabgame;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractChatActivity extends DefaultBackgroundActivity {
	
	private static final String LOG_TAG = AbstractChatActivity.class.getSimpleName();

	protected TextView chat_offline_message;
	
	// Extra height added to the send bar when the input is touched
	protected static final int KEYBOARD_HEIGHT = 230;

	protected EditText message_edit;
	protected RelativeLayout parentLayout;
	protected LinearLayout ll_send_parent;
	protected LinearLayout ll_send_bottom;

	protected boolean isKeyBoardVisible = false;
	/**
	 * Null until the first layout pass that finds the keyboard open; after that it holds the first
	 * measured height and is reused, since no shown code resets it.
	 */
	protected Integer keyboardHeight = null;

	protected Timer timer;
	protected TimerTask timerTask;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard starts hidden on each resume; it is switched to always visible only after
		// the message field is touched and gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Initialize view
		parentLayout = (RelativeLayout) findViewById(R.id.root_layout);
		ll_send_parent = (LinearLayout) findViewById(R.id.send_parent);

		message_edit = (EditText) findViewById(R.id.message_edt);

		if (message_edit != null) {
			message_edit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if(ll_send_parent != null && message_edit != null){
						// Passes the send bar's measured height plus 230, but once keyboardHeight
						// is known changeKeyboardHeight replaces any positive value with it. For
						// example, 80 + 230 = 310 becomes 720 if 720 was measured earlier.
						changeKeyboardHeight(ll_send_parent.getMeasuredHeight() + KEYBOARD_HEIGHT);
						// Show the keyboard once the input has focus
						if (message_edit.requestFocus()) {
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}

					// Returning false leaves the touch unconsumed, so the EditText still handles
					// it and places the cursor as usual.
					return false;
				}
			});
		}
		checkKeyboardHeight(parentLayout);
		
		chat_offline_message = (TextView) findViewById(R.id.chat_offline_message);
		chat_offline_message.setVisibility(View.GONE);
		
		setUpTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (parentLayout != null) {
			parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
	}

	private void setUpTimer() {
		try {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// run on ui thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doTimerTask();
							checkIfChatIsOffline();
						}
					});
				}
			};

			// The first run comes after 2000 ms, then one every 6000 ms. schedule throws
			// IllegalStateException if the timer was cancelled or the task was already scheduled;
			// that is caught below.
			timer.schedule(timerTask, 2000, 6000);
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "", e);
		}
	}
	
	protected void checkIfChatIsOffline(){
		if(chat_offline_message != null){
			if(Util.isOnline(this)){
				chat_offline_message.setVisibility(View.GONE);
			}
			else{
				chat_offline_message.setVisibility(View.VISIBLE);
			}
		}
	}

	protected abstract void doTimerTask();

	abstract void invalidateKeyboardView();

	/**
	 * Registers a layout listener that tracks the keyboard state; onPause removes it
	 */
	protected void checkKeyboardHeight(final View parentLayout) {
		// The listener is kept in a field so onPause can remove this exact instance; a new one is
		// made on every resume.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				toggleKeyboard();
			}
		});
	}

	private void toggleKeyboard() {
		// A difference above 100 px counts as the keyboard being open. For example, a root height
		// of 1920 with a visible bottom of 1200 gives 720, so the keyboard is open; a difference
		// of 0 means it is closed.
		int heightDiff = getHeightDifference();

		if (heightDiff > 100) {
			// Layout runs many times, and resizing the bar starts another pass, so the flag makes
			// the bar resize only when the state flips between open and closed.
			if (isKeyBoardVisible == false) {
				Log.d(LOG_TAG, "Keyboard visible");
				if (keyboardHeight == null) {
					keyboardHeight = heightDiff;
				}
				changeKeyboardHeight(keyboardHeight);
			}
			this.isKeyBoardVisible = true;
		} else {
			if (isKeyBoardVisible == true) {
				changeKeyboardHeight(0);
				this.isKeyBoardVisible = false;
			}
		}
	}

	protected void changeKeyboardHeight(int height) {
		// The height is changed only when Util.isHoneycomb() is true; otherwise the bar keeps its
		// size.
		if (!Util.isHoneycomb()) {
			return;
		}
		if (keyboardHeight != null && height > 0) {
			height = keyboardHeight;
		}
		// Expects ll_send_bottom to hold a view set up with RelativeLayout params; it is read here
		// without a null check.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_send_bottom.getLayoutParams();
		params.height = height;
		ll_send_bottom.setLayoutParams(params);
		invalidateKeyboardView();
	}

	private int getHeightDifference() {
		Rect r = new Rect();
		parentLayout.getWindowVisibleDisplayFrame(r);
		int mainTextLength = parentLayout.getRootView().getHeight();

		// Root height minus the bottom of the visible frame is the space taken by whatever covers
		// the window's lower edge, such as the keyboard.
		return mainTextLength - r.bottom;
	}
}
