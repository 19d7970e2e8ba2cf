// Stand-in for Google Play services Maps (not served here): a tile source that names each tile
// by a URL. The app only subclasses it; it never adds a tile overlay.
package com.google.android.gms.maps.model;

import java.net.URL;

/**
 * Unlike Maps, this stub does not implement TileProvider.
 */
public abstract class UrlTileProvider {
	protected final int width;
	protected final int height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
