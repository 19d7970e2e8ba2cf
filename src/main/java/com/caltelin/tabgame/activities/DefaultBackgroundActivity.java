package com.caltelin.tabgame.activities;

import com.caltelin.tabgame.R;

/**
 * Content screen with the default background.
 */
public abstract class DefaultBackgroundActivity extends BrandableActivity {

	@Override
	public int getDefaultBackgroundDrawableId() {
		// This is used when the event has no branding of its own.
		return R.drawable.back_default;
	}
}
