// Stand-in for Google Play services Maps (not served here): a map style as JSON.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
	private final String json;

	public MapStyleOptions(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
