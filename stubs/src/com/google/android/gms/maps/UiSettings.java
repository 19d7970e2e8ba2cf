// Stand-in for Google Play services Maps (not served here): the map's control and gesture flags.
// The stand-in map draws no controls and takes no gestures, so nothing is kept.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
