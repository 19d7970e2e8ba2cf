// Stand-in for Google Play services Maps (not served here): what a new GroundOverlay is made of:
// an image laid on the ground, placed by centre and size in metres or by bounds.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	private BitmapDescriptor image;
	private LatLng location;
	private float width;
	private float height;
	private LatLngBounds bounds;
	private float zIndex;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions position(LatLng location, float width, float height) {
		this.location = location;
		this.width = width;
		this.height = height;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	/**
	 * Transparency and bearing are dropped here, unlike the real options, which keep them.
	 */
	public GroundOverlayOptions transparency(float transparency) {
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLng getLocation() {
		return location;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public float getZIndex() {
		return zIndex;
	}
}
