package com.caltelin.tabgame.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scroll view of an icon bar shows no over scroll, whatever its id. */
@RunWith(RobolectricTestRunner.class)
public class MadHorizontalScrollViewTest {

	@Test
	public void aNewScrollViewShowsNoOverScroll() {
		// Built from a context alone, with no id or attributes, it must already refuse over
		// scroll.
		assertEquals(View.OVER_SCROLL_NEVER, new MadHorizontalScrollView(RuntimeEnvironment.getApplication()).getOverScrollMode());
	}
}
