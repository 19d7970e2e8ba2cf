/*
 * Writes an ImageData with a rotation of 90 into a Parcel and reads it back through CREATOR,
 * checking the rotation and the joined path.
 */
package com.dorvario.pixcore.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An image passed on in a parcel comes back as it was. */
@RunWith(RobolectricTestRunner.class)
public class ImageDataTest {

	@Test
	public void aParcelKeepsTheRotation() {
		ImageData image = new ImageData("/photos", "a.jpg");
		image.addRotation(90);
		Parcel parcel = Parcel.obtain();
		image.writeToParcel(parcel, 0);
		// Rewinds the parcel; reading would otherwise start after the written data.
		parcel.setDataPosition(0);
		ImageData restored = ImageData.CREATOR.createFromParcel(parcel);
		assertEquals(90, restored.getRotation());
		// absoluteFilePath joins folder and file name with a slash.
		assertEquals("/photos/a.jpg", restored.absoluteFilePath());
	}
}
