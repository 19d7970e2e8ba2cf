// Stand-in for Google Play services Maps (not served here): supplies the image of a map tile.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
