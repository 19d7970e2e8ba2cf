/*
 * Takes the result handler from one TakeGalleryVideoController, has a second controller on the
 * same activity take its own, then answers through the first handler and checks which controller
 * records the result code.
 */
package com.caltelin.tabgame.usecasecontroller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.TakeGalleryVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFirstUseCaseControllerTest {

	@Test
	public void theResultGoesToTheControllerThatStartedTheActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TakeGalleryVideoController first = new TakeGalleryVideoController(activity);
		NestedActivity.ActivityResultHandler<TakePictureOutcome> handler = first.getActivityResultHandler();
		// a second one starts its activity before the first one's has returned
		TakeGalleryVideoController second = new TakeGalleryVideoController(activity);
		second.getActivityResultHandler();

		// RESULT_FIRST_USER is nonzero, so it cannot be mistaken for the 0 that the controller
		// without a result is expected to report.
		handler.onActivityFinished(Activity.RESULT_FIRST_USER, null);
		assertEquals(Activity.RESULT_FIRST_USER, first.getActivityResultCode());
		assertEquals(0, second.getActivityResultCode());
	}
}
