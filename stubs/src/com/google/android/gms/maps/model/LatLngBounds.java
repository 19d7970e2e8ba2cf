// Stand-in for Google Play services Maps (not served here): the area between a south-west and a
// north-east corner, which may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// Unchecked here, while the real class throws when the south-west latitude is above the
		// north-east one.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
			return false;
		}
		if (southwest.longitude <= northeast.longitude) {
			return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
		}
		return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
	}
}
