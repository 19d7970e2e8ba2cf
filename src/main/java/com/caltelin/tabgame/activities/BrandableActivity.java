package com.caltelin.tabgame.activities;

import android.util.Log;

import com.caltelin.tabgame.AbstractServiceActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateBrandingController;

/**
 * Screen that shows the event's branding (header logo, background, footer) whenever it comes to the foreground;
 * without branding the bundled images are used.
 */
public abstract class BrandableActivity extends AbstractServiceActivity {

	private static final String LOG_TAG = BrandableActivity.class.getSimpleName();

	/**
	 * @return the visibility of the footers when the event has no branding
	 */
	public abstract int getVisibilityOfFooterForDefaultBranding();

	/**
	 * @return the background drawable shown when the event has no branding
	 */
	public abstract int getDefaultBackgroundDrawableId();

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Branding is reloaded on every resume, so a change shows when the screen comes back.
			// If loading fails, this is only logged, and the screen keeps its current look.
			new UpdateBrandingController(this, getDefaultBackgroundDrawableId(), null).execute();
		} catch (UseCaseControllerException e) {
			Log.e(LOG_TAG, "", e);
		}
	}
}
