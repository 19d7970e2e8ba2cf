package com.caltelin.tabgame.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tile provider that downloads OpenWeatherMap tiles for the current tile type and redraws each one
 * with the configured alpha before handing it to the map.
 */
public class CustomOpenWeatherMapUrlTileProvider implements TileProvider {

    // Log-var
    private static final String LOG_TAG = CustomOpenWeatherMapUrlTileProvider.class.getSimpleName();

    // Opacity paint and value (1 to 100)
    private Paint opacityPaint = new Paint();

    // Weather map parameters - initial values are defaults
    private String tileType = "rain";

    // Constants
    private static final String OWM_TILE_URL = "http://tile.openweathermap.org/map/%s/%d/%d/%d.png";

    public CustomOpenWeatherMapUrlTileProvider() {
        // Half transparent by default
        setOpacity(50);
    }

    /**
     * Set new opacity.
     *
     * @param opacity The new opacity (1-100)
     */
    public void setOpacity(int opacity) {

        // Value 0-100
        double intensity = (double)opacity;

        // Opacity 0-255
        int finalOpacity = (int)Math.round(intensity * 2.55);

        // Maps percent to alpha: 50 gives round(127.5) = 128, 100 gives 255; values outside 0-100
        // are not clamped here.
        opacityPaint.setAlpha(finalOpacity);
    }


    @Override
    public com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {

        // Get the tile URL
        URL url = getTileUrl(x, y, zoom);

        InputStream is = null;

        // The final tile
        com.google.android.gms.maps.model.Tile tile = null;

        ByteArrayOutputStream byteArrayOutputStream = null;
        // Open tile URL and write to output stream
        try {
            is = url.openConnection().getInputStream();
            // decodeStream returns null for data that is not an image: then there is no tile.
            Bitmap bmpTile = BitmapFactory.decodeStream(is);
            if (bmpTile == null) {
                return null;
            }

            // Apply the configured opacity
            bmpTile = adjustOpacity(bmpTile);

            byteArrayOutputStream = new ByteArrayOutputStream();
            // Re-encoded as PNG so the alpha channel added by adjustOpacity is kept in the tile
            // bytes.
            bmpTile.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bitmapdata = byteArrayOutputStream.toByteArray();
            tile = new com.google.android.gms.maps.model.Tile(256, 256, bitmapdata);
        } catch (IOException e) {
            // On a network or stream error the tile stays null, which the map treats as no tile
            // for that position.
            Log.e(LOG_TAG, "", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {  }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ignored) {  }
            }
        }

        return tile;
    }

    /**
     * Returns the URL for the tile corresponding to the given coordinates.
     *
     * @param x    The x coordinate
     * @param y    The Y coordinate
     * @param zoom The zoom level
     * @return The URL to the tile
     */
    private URL getTileUrl(int x, int y, int zoom) {
        final String format = String.format(OWM_TILE_URL, tileType, zoom, x, y);

        URL url = null;

        try {
            url = new URL(format);
        } catch (MalformedURLException e) {
            // The pattern is a fixed http URL with only a type and numbers filled in, so a
            // malformed URL is treated as impossible.
            throw new AssertionError(e);
        }

        return url;
    }

    /**
     * Adjust opacity level of a bitmap
     *
     * @param bitmap
     * @return
     */
    private Bitmap adjustOpacity(Bitmap bitmap) {
        // The target is fixed at 256x256 to match the Tile size in getTile; a source of another
        // size is drawn unscaled from the top-left corner.
        Bitmap mutableBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        // Drawing through opacityPaint applies its alpha to every pixel of the source tile.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, opacityPaint);
        return mutableBitmap;
    }
}
