package com.caltelin.tabgame.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dorvario.connectivity.Connectivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.callbacks.CallbackMsg;
import com.dorvario.core.utils.StringHelper;
import com.dorvario.webview.WebViewDialog;
import com.caltelin.tabgame.BaseActivity;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.views.fragments.WaypointInfoDialog;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.lang.reflect.Field;

/**
 * Static helpers used all over the app: dialogs, vibration, connectivity and text helpers.
 */
public class Util {

	private static final String LOG_TAG = Util.class.getSimpleName();

	/**
	 * These are fragment tags that name each dialog in the fragment manager.
	 */
	private static final String AFTER_ANSWER_FRAGMENT = "AFTER_ANSWER_FRAGMENT";
	private static final String WAYPOINT_INFO_FRAGMENT = "WAYPOINT_INFO_FRAGMENT";
	private static final String FINISH_TEXT_FRAGMENT = "FINISH_TEXT_FRAGMENT";

	/**
	 * Shows a message with an OK button. An empty title shows none; without a context nothing is shown.
	 */
	public static void showAlertOkay(Context context, String message, String title) {
		showAlertOkay(context, message, title, null, false);
	}

	/**
	 * @param onOk       runs when OK is pressed
	 * @param withCancel adds a Cancel button that only closes the dialog
	 */
	public static void showAlertOkay(Context context, String message, String title, final Callback onOk, boolean withCancel) {
		if (context == null) {
			return;
		}
		// Without cancelling, Back and outside touches leave the dialog open, so only a button
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onOk != null) {
							onOk.call();
						}
					}
				});
		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}
		if (withCancel) {
			// A null listener makes Cancel only close the dialog.
			builder.setNegativeButton(context.getString(R.string.cancel), null);
		}
		showDialogSafe(builder);
	}

	public static void showAlertOkayWithoutTitle(Context context, String message) {
		showAlertOkay(context, message, "", null, false);
	}

	public static void showAlertOkayWithoutTitle(Context context, String message, Callback onOk) {
		showAlertOkay(context, message, "", onOk, false);
	}

	public static void showErrorAlert(Exception e) {
		showErrorAlert(e, TabtourApp.getCurrentActivity());
	}

	public static void showErrorAlert(Exception e, Activity activity) {
		// Falls back to toString() so that an exception without a message still shows some text.
		showErrorAlert(e.getMessage() != null ? e.getMessage() : e.toString(), e, activity);
	}

	public static void showErrorAlert(int messageRes, Exception e, Activity activity) {
		// Without an activity, nothing is logged or shown.
		if (activity != null) {
			showErrorAlert(activity.getString(messageRes), e, activity);
		}
	}

	public static void showErrorAlert(String message, Exception e, Activity activity) {
		Log.e(LOG_TAG, message, e);
		// A null activity is still logged, but showAlertOkay then shows nothing.
		showAlertOkayWithoutTitle(activity, message);
	}

	public static void showNotOnlineDialog(Context context, Callback onRetry) {
		showNotOnlineDialog(context, onRetry, null);
	}

	/**
	 * Tells the user that there is no connection. Retry and Cancel run the given callbacks, either may be null.
	 */
	public static void showNotOnlineDialog(Context context, final Callback onRetry, final Callback onCancel) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false)
				.setTitle(context.getString(R.string.not_online_title))
				.setMessage(context.getString(R.string.not_online_message))
				.setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onRetry != null) {
							onRetry.call();
						}
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onCancel != null) {
							onCancel.call();
						}
					}
				});
		showDialogSafe(builder);
	}

	/**
	 * Asks whether to try again. Retry and Cancel run the given callbacks, either may be null; so may the title.
	 */
	public static void showTryAgainDialog(Context context, final Callback onRetry, final Callback onCancel, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.retry), (dialog, which) -> {
					if (onRetry != null) {
						onRetry.call();
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
					if (onCancel != null) {
						onCancel.call();
					}
				});
		showDialogSafe(builder);
	}

	/**
	 * Shows the dialog unless its activity is finishing; a window that is gone is only logged.
	 */
	public static void showDialogSafe(Dialog dialog) {
		Context context = dialog.getContext();
		// Unwraps wrappers such as ContextThemeWrapper until the Activity is reached, because only
		// the Activity tells whether it is finishing.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			// Showing on a window that is gone throws a BadTokenException, which is logged here
			// instead of crashing.
			dialog.show();
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	public static void showDialogSafe(AlertDialog.Builder builder) {
		showDialogSafe(builder.create());
	}

	public static void hideDialog(DialogInterface dialog) {
		try {
			// Dismissing a dialog whose window has already been detached throws, which is logged
			// here instead.
			dialog.dismiss();
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * Shows the info text of the waypoint on the current screen. A screen that is not in the foreground shows it
	 * when it resumes.
	 */
	public static void showWaypointInfoDialog(int waypointId) {
		Activity activity = TabtourApp.getCurrentActivity();
		// A paused BaseActivity only stores the id. An activity that is neither a BaseActivity nor
		// a FragmentActivity shows nothing.
		if (activity instanceof BaseActivity && !((BaseActivity) activity).isActivityResumed()) {
			((BaseActivity) activity).setShouldShowWaypointInfoDialog(waypointId);
		} else if (activity instanceof FragmentActivity) {
			WaypointInfoDialog.Companion.newInstance(waypointId)
					.show(((FragmentActivity) activity).getSupportFragmentManager(), WAYPOINT_INFO_FRAGMENT);
		}
	}

	/**
	 * Shows the after-answer text of the waypoint: its own text, or the quest's text for a right or wrong answer.
	 * A screen that is not in the foreground shows it when it resumes.
	 */
	public static void showAfterAnswerText(int waypointId, boolean isWrongAnswer) {
		Activity activity = TabtourApp.getCurrentActivity();
		if (activity instanceof BaseActivity && !((BaseActivity) activity).isActivityResumed()) {
			((BaseActivity) activity).setShouldShowAfterAnswerText(waypointId, isWrongAnswer);
			return;
		}
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		if (waypoint == null) {
			return;
		}
		String text = waypoint.getAfterAnswer();
		QuestDB quest = waypoint.getQuest();
		// A quest's text replaces the waypoint's own text even when it is null, and a null text
		// then shows no dialog.
		if (quest != null) {
			text = isWrongAnswer ? quest.getAfterAnswerWrong() : quest.getAfterAnswerRight();
		}
		showWebTextDialog(activity, text, AFTER_ANSWER_FRAGMENT);
	}

	/**
	 * Shows the end-of-game text once; the stored flag keeps it from showing again.
	 */
	public static void showFinishText(BaseActivity activity) {
		// The flag is set before the dialog is shown, so the text counts as displayed even if it
		// cannot be shown.
		EventPreference.getInstance().setFinishTextDisplayed(activity, true);
		showWebTextDialog(activity, activity.getString(R.string.finish_text), FINISH_TEXT_FRAGMENT);
	}

	private static void showWebTextDialog(Activity activity, String text, String tag) {
		// A null text, or an activity without a fragment manager, shows nothing.
		if (text == null || !(activity instanceof FragmentActivity)) {
			return;
		}
		WebViewDialog dialog = new WebViewDialog();
		dialog.setRawContent(text);
		dialog.setTextColor(activity.getString(R.string.app_webview_text_color));
		dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
	}

	/**
	 * Shows an operator call. OK marks it as seen and tells the server it was received.
	 */
	public static void showAlertOperator(final Activity activity, String message, final String checksum) {
		final OpcallDialog dialog = new OpcallDialog(activity);
		dialog.setText(message);
		dialog.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vibrates, clears the stored notification, confirms receipt to the server with
				// the same checksum, then closes the dialog.
				singleButtonVibration(activity);
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).resetOpcallNotification(checksum);
				}
				WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
				dialog.cancel();
			}
		});
		showDialogSafe(dialog);
	}

	/**
	 * Asks for a text; the callback gets it on OK and null on Cancel.
	 */
	public static void showInputDialog(Activity activity, String title, String message, String okLabel, String cancelLabel, final CallbackMsg callback) {
		final EditText input = new EditText(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(input)
				.setCancelable(false)
				.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK gives the trimmed text, which may be empty; only Cancel gives null.
						callback.call(input.getText().toString().trim());
					}
				})
				.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.call(null);
					}
				});
		showDialogSafe(builder);
	}

	public static void displayPromptForEnablingGPS(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.gps_enable_message))
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location settings. Cancel only closes the prompt.
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), null);
		showDialogSafe(builder);
	}

	public static void singleButtonVibration(Context context) {
		singleVibration(context, 30);
	}

	public static void singleVibration(Context context, int millis) {
		if (context == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(millis);
		}
	}

	public static boolean isOnline() {
		return isOnline(DorvarioCoreApplication.getAppContext());
	}

	public static boolean isOnline(Context context) {
		// Without a context, the device counts as offline.
		return context != null && Connectivity.isOnline(context);
	}

	/**
	 * @return whether the system is Android 3 (Honeycomb) or newer
	 */
	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isTablet(Context context) {
		return DorvarioCoreApplication.isTablet();
	}

	/**
	 * @return the text without HTML tags and entities, never null
	 */
	public static String removeHtmlTags(String html) {
		return StringHelper.removeHtmlTags(html);
	}

	/**
	 * Shortens a label to maxLength characters, ending it with "..." when cut.
	 */
	public static String checkStringLength(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		// The result is exactly maxLength long. For example, "Waypoint Alpha" with 10 gives
		// "Waypoi...".
		return text.substring(0, maxLength - 3) + "...";
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "", e);
			// An empty string stands in for the version when the package info cannot be read.
			return "";
		}
	}

	/**
	 * @return the longest side in pixels of a bitmap drawn on the map: GL_MAX_TEXTURE_SIZE is at least 2048 on every
	 * OpenGL ES 2 device
	 */
	public static int getMaxTextureSize() {
		// This is a fixed value, not one queried from OpenGL.
		return 2048;
	}

	/**
	 * @return the id of the resource with this name in the given R class (for example R.id.class)
	 * @throws IllegalArgumentException when the class has no such resource
	 */
	public static int getResourceIdByName(String name, Class<?> rClass) {
		try {
			Field field = rClass.getField(name);
			// R fields are static, so no instance is needed to read them.
			return field.getInt(null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalArgumentException("no resource " + name + " in " + rClass.getName(), e);
		}
	}

	/**
	 * @return the date with the time ("2024-01-01 09:00:00"), or with the span up to the second time when that one
	 * differs ("2024-01-01 09:00:00 - 18:00:00")
	 */
	public static String getFormattedTime(String date, String time, String time2) {
		String text = date + " " + time;
		// Equal times show only one time.
		return time == null || time.equals(time2) ? text : text + " - " + time2;
	}
}
