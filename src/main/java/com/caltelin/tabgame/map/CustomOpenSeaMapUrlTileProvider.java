/*
 * Supplies OpenSeaMap seamark tiles by URL for the map's tile overlay. The map library calls
 * getTileUrl for each tile it needs, and each tile is declared as 256 by 256 pixels.
 */
package com.caltelin.tabgame.map;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class CustomOpenSeaMapUrlTileProvider extends UrlTileProvider {

    // Log-var
    private static final String LOG_TAG = CustomOpenSeaMapUrlTileProvider.class.getSimpleName();

    // Constants
    private static final String baseUrl = "http://tiles.openseamap.org/seamark/%d/%d/%d.png";
    private static final int width = 256;
    private static final int height = 256;

    public CustomOpenSeaMapUrlTileProvider() {
        super(width, height);
    }

    /**
     * The zoom goes first in the path, so x=3, y=5, z=4 gives seamark/4/3/5.png.
     */
    @Override
    public URL getTileUrl(int x, int y, int z) {

        /**
         * Define the URL pattern for the tile images
         */
        final String format = String.format(baseUrl, z, x, y);

        URL url = null;

        try {
            url = new URL(format);
        } catch (MalformedURLException e) {
            // The error is logged and null is returned, which the map library takes as no tile for
            // that position.
            Log.e(LOG_TAG, "", e);
        }

        return url;
    }
}
