/*
 * Starts OpenCamera with an intent naming the target file, checks that it asks for an image
 * capture whose output uri ends in that file's name, answers it with RESULT_OK, expects a Submit
 * screen to be started for a result, answers that too, and then checks that the activity finishes
 * with the file in its result media list.
 */
package com.dorvario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.pixcore.model.ImageData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The camera screen has the camera app write into the given file, and returns that file once the user confirms it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OpenCameraTest.App.class)
public class OpenCameraTest {

	/**
	 * An empty public static subclass lets Robolectric create a DorvarioCoreApplication as the
	 * application of this test.
	 */
	public static class App extends DorvarioCoreApplication {
	}

	@Test
	public void photoIsTakenIntoTheFileAndConfirmed() throws Exception {
		// the file provider keeps the folders of the first test's app
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// The file lies under the app's files folder, which the provider's roots must cover for it
		// to give the file a content uri.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "team/TeamPhoto.png");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenCamera.class)
				.putExtra("KEY_NEW_FILE", file.getPath()).putExtra("KEY_SHOW_SUBMIT", true);
		OpenCamera camera = Robolectric.buildActivity(OpenCamera.class, start).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(camera);

		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only the ending is checked, because the path of a provider uri begins with the
		// provider's root name, not the file system path.
		assertTrue(output.getPath().endsWith("TeamPhoto.png"));

		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult submit = shadow.getNextStartedActivityForResult();
		assertEquals(Submit.class.getName(), submit.intent.getComponent().getClassName());
		shadow.receiveResult(submit.intent, Activity.RESULT_OK, null);

		assertTrue(camera.isFinishing());
		ArrayList<ImageData> media = shadow.getResultIntent().getParcelableArrayListExtra("KEY_RESULT_MEDIA");
		assertEquals(file.getPath(), media.get(0).absoluteFilePath());
	}
}
