// Stand-in for Google Play services Maps (not served here): a marker on a GoogleMap. It starts
// from its MarkerOptions and keeps what the setters change; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> map;
	private LatLng position;
	private String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean visible;

	/** Made by GoogleMap.addMarker; map is the map's list of markers. */
	public Marker(String id, MarkerOptions options, List<Marker> map) {
		this.id = id;
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
		visible = options.visible;
	}

	public String getId() {
		return id;
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Does nothing here, while the real marker opens its info window.
	 */
	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}
}
