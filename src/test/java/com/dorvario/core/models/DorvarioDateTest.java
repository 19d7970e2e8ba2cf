/*
 * Switches the default time zone for each test and puts it back afterwards, then compares
 * DorvarioDate values set from a Date, from epoch millis and from local text with the UTC value
 * setUTCDate gives for the same moment.
 */
package com.dorvario.core.models;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** In a zone two hours ahead of UTC, each way of setting the same moment gives the UTC value setUTCDate gives. */
public class DorvarioDateTest {

	private TimeZone zone;
	private final Date moment = new Date(1782907200000L); // 2026-07-01 12:00:00 UTC, 14:00 in Berlin

	@Before
	public void berlin() {
		// The default zone is global to the JVM, so it is saved here and restored in restoreZone;
		// otherwise later tests would run in this zone.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private long utc() {
		DorvarioDate date = new DorvarioDate();
		date.setUTCDate("2026-07-01 12:00:00");
		return date.getDateLongUTC();
	}

	@Test
	public void aDateOrTimeGivesTheUTCValueOfSetUTCDate() {
		DorvarioDate fromDate = new DorvarioDate();
		fromDate.setDate(moment);
		DorvarioDate fromTime = new DorvarioDate();
		fromTime.setDate(moment.getTime());
		assertEquals(utc(), fromDate.getDateLongUTC());
		assertEquals(utc(), fromTime.getDateLongUTC());
		assertEquals("2026-07-01 12:00:00", fromDate.getStringDateUTC());
	}

	@Test
	public void aLocalTextGivesTheUTCValueOfSetUTCDate() {
		DorvarioDate fromText = new DorvarioDate();
		// This local text lies two hours after the UTC text in utc(); getDateLong matching moment
		// shows that it is read in the default zone.
		fromText.setDate("2026-07-01 14:00:00");
		assertEquals(moment.getTime(), fromText.getDateLong());
		assertEquals(utc(), fromText.getDateLongUTC());
	}
}
