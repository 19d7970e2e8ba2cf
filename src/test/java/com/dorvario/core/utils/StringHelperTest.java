package com.dorvario.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An error code is shown through the string error_code_<code>, or as it is when there is none. */
@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

	/** Stands for an app's R.string class. */
	public static final class Strings {
		public static final int error_code_max_points_reached = android.R.string.ok;
	}

	@Test
	public void errorCodeIsLookedUpByName() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(android.R.string.ok),
				StringHelper.getErrorCodeString(context, "max_points_reached", Strings.class));
		assertEquals("event_is_inactive", StringHelper.getErrorCodeString(context, "event_is_inactive", Strings.class));
	}
}
