/*
 * Builds a 400 x 400 PNG in memory and decodes it through UtilDrawable, once from a cache file and
 * once from a content uri served by Robolectric's content resolver, checking the decoded width
 * each time.
 */
package com.dorvario.pixcore.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A 400 x 400 image asked for at 100 x 100 is decoded at a quarter of its size, from a file or a content uri. */
@RunWith(RobolectricTestRunner.class)
public class UtilDrawableTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call encodes a new bitmap; the quality of 100 has no effect on PNG, which is lossless.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void aFileIsDecodedAtTheRequestedSize() throws IOException {
		File file = new File(context.getCacheDir(), "large.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png());
		}
		// Asking for 100 px of a 400 px image gives a sampling factor of 4, and 400 / 4 = 100.
		assertEquals(100, UtilDrawable.decodeSampledBitmapDrawableFromFile(file.getPath(), 100, 100, context).getBitmap().getWidth());
	}

	@Test
	public void theStreamsOfAContentUriAreClosed() {
		final byte[] png = png();
		final AtomicInteger closed = new AtomicInteger();
		Uri uri = Uri.parse("content://photos/large.png");
		// The supplier runs for each stream opened on this uri, and every stream it hands out
		// counts its closes in the shared counter.
		Shadows.shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png) {
			@Override
			public void close() throws IOException {
				closed.incrementAndGet();
				super.close();
			}
		});
		assertEquals(100, UtilDrawable.decodeSampledBitmapFromUri(context, uri, 100, 100).getWidth());
		// The count sums the close calls over all streams opened, so a stream left open lowers it.
		assertEquals(2, closed.get());
	}
}
