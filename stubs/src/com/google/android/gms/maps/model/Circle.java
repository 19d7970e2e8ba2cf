// Stand-in for Google Play services Maps (not served here): a circle on the map. The app only
// shows, hides and removes circles; it never adds one.
package com.google.android.gms.maps.model;

public final class Circle {
	private boolean visible = true;
	private boolean removed;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible && !removed;
	}

	public void remove() {
		removed = true;
	}
}
