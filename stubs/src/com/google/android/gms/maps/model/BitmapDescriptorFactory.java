// Stand-in for Google Play services Maps (not served here): makes BitmapDescriptors.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(0, bitmap, null);
	}

	/** An image file given by its absolute path. */
	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(0, null, absolutePath);
	}

	/**
	 * Kept as a path just like fromPath, while the real factory reads the named file from internal
	 * storage.
	 */
	public static BitmapDescriptor fromFile(String fileName) {
		return new BitmapDescriptor(0, null, fileName);
	}
}
