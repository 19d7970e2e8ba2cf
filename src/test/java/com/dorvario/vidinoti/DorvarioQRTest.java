/*
 * Builds DorvarioQR objects from raw scanned texts and checks the event id, the code and the QR
 * type they give for app links, base64 payloads, bare codes, and foreign or unreadable text.
 */
package com.dorvario.vidinoti;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Base64;

import com.dorvario.vidinoti.enums.DorvarioQRType;
import com.dorvario.vidinoti.models.DorvarioQR;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reading a scanned QR text: event id, code, and which kind of QR it is. */
@RunWith(RobolectricTestRunner.class)
public class DorvarioQRTest {

	/**
	 * The activity gives the parser its string resources, and the links below are built from the
	 * same scheme strings.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private DorvarioQR qr(String raw) {
		return new DorvarioQR(activity, raw);
	}

	private static String base64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Test
	public void linkGivesEventIdAndWaypointCode() {
		// The event id follows /e/ and the code follows /d/.
		DorvarioQR qr = qr(activity.getString(R.string.scheme_http) + "s://example.org/e/42/d/qr_7");
		assertEquals("42", qr.getEventId());
		assertEquals("qr_7", qr.getBasicQR());
		assertEquals(DorvarioQRType.WayPointQR, qr.getDorvarioQRType());
	}

	@Test
	public void appSchemeLinkWithDemoLogin() {
		// The code part is base64 of a text ending in _autoLogin, which the test expects to mark a
		// demo-user QR; the host part plays no role.
		DorvarioQR qr = qr(activity.getString(R.string.scheme_dorvario) + "://x/e/5/d/" + base64("guest_autoLogin"));
		assertEquals("5", qr.getEventId());
		assertEquals(DorvarioQRType.EventDemoUserQR, qr.getDorvarioQRType());
	}

	@Test
	public void bareCodesByKind() {
		// A wp_ prefix marks a waypoint code, base64 text with autoLogin between two other parts
		// marks an account QR, and any other text an event QR.
		assertEquals(DorvarioQRType.WayPointQR, qr("wp_12").getDorvarioQRType());
		assertEquals(DorvarioQRType.EventAccountQR, qr(base64("anna_autoLogin_secret")).getDorvarioQRType());
		assertEquals(DorvarioQRType.EventQR, qr("SUMMER2024").getDorvarioQRType());
	}

	@Test
	public void foreignLinkOrUndecodableTextIsTakenWhole() {
		// An unknown scheme gives no event id and keeps the whole text as the code.
		DorvarioQR foreign = qr("ftp://example.org/e/9/d/qr_1");
		assertEquals("", foreign.getEventId());
		assertEquals("ftp://example.org/e/9/d/qr_1", foreign.getBasicQR());
		assertEquals(DorvarioQRType.EventQR, foreign.getDorvarioQRType());

		DorvarioQR garbage = qr("qr_%%%");
		assertEquals("qr_%%%", garbage.getBasicQR());
		// The qr_ prefix still marks a waypoint when the rest cannot be read.
		assertEquals(DorvarioQRType.WayPointQR, garbage.getDorvarioQRType());
	}
}
