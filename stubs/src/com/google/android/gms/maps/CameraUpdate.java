// Stand-in for Google Play services Maps (not served here): a change of the camera, made by
// CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera after this update; what the update leaves out is kept from the current one. */
	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition.Builder().target(target != null ? target : current.target)
				.zoom(zoom != null ? zoom : current.zoom).tilt(current.tilt).bearing(current.bearing).build();
	}
}
