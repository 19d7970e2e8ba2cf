/*
 * Clears three preference singletons through the application context and checks each getter's
 * empty value: null for stored responses, false for the test-account flag and 0 for the main event
 * id.
 */
package com.caltelin.tabgame.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences cleared at logout or an event change read as nothing stored. */
@RunWith(RobolectricTestRunner.class)
public class ClearedPreferencesTest {

	@Test
	public void aClearedPreferenceReadsAsNothingStored() {
		Context context = RuntimeEnvironment.getApplication();
		// Each clear runs right before its reads, so the assertions do not depend on what earlier
		// tests stored.
		PersonPreference.getInstance().clear(context);
		assertNull(PersonPreference.getInstance().getPersonResponse(context));
		assertFalse(PersonPreference.getInstance().isGoogleTestAccount(context));
		PersonSettingsPreference.getInstance().clear(context);
		assertEquals(0, PersonSettingsPreference.getInstance().getMainEventId(context));
		EventListPreference.getInstance().clear(context);
		assertNull(EventListPreference.getInstance().getEventListResponse(context));
	}
}
