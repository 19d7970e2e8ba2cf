// Stand-in for Google Play services Maps (not served here): a marker or overlay image, kept as
// the resource, bitmap or file path it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final int resourceId;
	public final Bitmap bitmap;
	public final String path;

	BitmapDescriptor(int resourceId, Bitmap bitmap, String path) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.path = path;
	}
}
