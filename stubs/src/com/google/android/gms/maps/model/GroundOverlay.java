// Stand-in for Google Play services Maps (not served here): an image laid on a GoogleMap, kept
// with the options it was added with; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
	private final GroundOverlayOptions options;
	private final List<GroundOverlay> map;

	/** Made by GoogleMap.addGroundOverlay; map is the map's list of ground overlays. */
	public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
		this.options = options;
		this.map = map;
	}

	public GroundOverlayOptions getOptions() {
		return options;
	}

	public void remove() {
		map.remove(this);
	}
}
