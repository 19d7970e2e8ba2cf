package com.dorvario.pixcore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Static bitmap helpers. Most log failures and return null instead of throwing.
 */
public class UtilDrawable {
    private static final String LOG_TAG = UtilDrawable.class.getName();

    /**
     * post-process image file: rotate and scale
     *
     * @param imageFile    file of the image
     * @param reqWidth    requested width for the image
     * @param reqHeight   requested height for the image
     * @param targetWidth width for the target image
     * @param targetHeight    height for the target image
     * @param quality     quality
     * @return the image file, or null if it is null or does not exist
     */
    public static File postProcessing(File imageFile, float reqWidth, float reqHeight, float targetWidth, float targetHeight, int quality) {
        return postProcessing(imageFile, reqWidth, reqHeight, targetWidth, targetHeight, quality, null, 0, 0);
    }

    /**
     * post-process image file: rotate, scale and add watermark
     *
     * @param imageFile       file of the image
     * @param reqWidth        requested width for the image
     * @param reqHeight       requested height for the image
     * @param targetWidth     width for the target image
     * @param targetHeight        height for the target image
     * @param quality         quality
     * @param waterMarkPath   watermark file path. For empty or null no watermark is used
     * @param reqWidthWM      requested width for the watermark
     * @param reqHeightWM     requested height for the watermark
     * @return the image file, or null if it is null or does not exist
     */
    public static File postProcessing(File imageFile, float reqWidth, float reqHeight, float targetWidth, float targetHeight, int quality,
            String waterMarkPath, int reqWidthWM, int reqHeightWM) {

        // Exceptions and Errors (including OutOfMemoryError) are logged here. The same file is
        // still returned, so a non-null result does not mean the file was rewritten. Null is
        // returned only for a missing file.
        try {
            if (imageFile != null && imageFile.exists()) {
                int rotation = UtilDrawable.getRotation(imageFile);
                Log.i(LOG_TAG, "--Image is rotated: " + rotation);

                // Sampling keeps the decode at least at target size. The exact downscale and the
                // EXIF rotation happen next.
                Bitmap imageBmt = decodeSampledBitmapFromFile(imageFile.getPath(), targetWidth, targetHeight);
                if (imageBmt != null) {
                    Bitmap rotatedBmt = checkBitmapRotationAndSize(imageBmt, rotation, targetWidth, targetHeight);

                    if (rotatedBmt == null) {
                        Log.e(LOG_TAG, "--Could not rotate or scale the image");
                        // The fallback is only sampled to reqWidth/reqHeight. It is neither
                        // rotated nor scaled further.
                        rotatedBmt = decodeSampledBitmapFromFile(imageFile.getPath(), reqWidth, reqHeight);
                    }

                    if (rotatedBmt != null && waterMarkPath != null && !waterMarkPath.isEmpty()) {
                        rotatedBmt = addWaterMark(rotatedBmt,
                                UtilDrawable.decodeSampledBitmapFromFile(waterMarkPath, reqWidthWM, reqHeightWM));
                    }
                    if (rotatedBmt != null) {
                        // Overwrites the source file in place.
                        UtilStorage.saveImageInFile(imageFile, rotatedBmt, quality);
                    } else {
                        Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
                    }
                } else {
                    Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
                }
            } else {
                Log.e(LOG_TAG, "Path is null or file does not exist. Can not load and postprocess picture.");
                return null;
            }
        } catch (Exception | Error e) {
            Log.e(LOG_TAG,  "Could not post process image", e);
        }

        return imageFile;
    }

    /**
     * Scales the image down to fit the maximum size, keeping its aspect ratio, and rotates it.
     *
     * @param inputBmp  source bitmap
     * @param rotation  angle to rotate
     * @param maxWidth  maximum width
     * @param maxHeight maximum height
     * @return resulting bitmap or null, if error occurred
     */
    public static Bitmap checkBitmapRotationAndSize(Bitmap inputBmp, int rotation, float maxWidth, float maxHeight) {
        Bitmap bmp;
        // Scales only if a side exceeds its maximum. The side furthest past its maximum is set to it
        // and the other follows the ratio, so 4000x3000 with max 1920x1080 becomes 1440x1080.
        if (inputBmp.getHeight() > maxHeight || inputBmp.getWidth() > maxWidth) {
            // scale image

            float sclWidth;
            float sclHeight;
            if (inputBmp.getHeight() / maxHeight > inputBmp.getWidth() / maxWidth) {
                sclWidth = (maxHeight / inputBmp.getHeight()) * inputBmp.getWidth();
                sclHeight = maxHeight;
            } else {
                sclWidth = maxWidth;
                sclHeight = (maxWidth / inputBmp.getWidth()) * inputBmp.getHeight();
            }

            bmp = scaleAndRotateBitmap(inputBmp, sclWidth, sclHeight, rotation);
        } else {
            bmp = rotateBitmap(inputBmp, rotation);
        }
        return bmp;
    }

    @Deprecated
    public static BitmapDrawable decodeSampledBitmapDrawableFromFile(String filePath, int reqWidth, int reqHeight, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            // With no context given, the current activity's resources are used.
            if (context == null) {
                context = DorvarioCoreApplication.getCurrentActivity();
            }

            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(filePath, options));
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "OutOfMemory");
            e.printStackTrace();
        }

        return null;
    }

    public static int getRotation(File imageFile) {
        int rotation = 0;
        try {
            if (imageFile != null) {
                ExifInterface exif = new ExifInterface(imageFile.getPath());
                String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                // Orientations other than the three plain rotations, such as mirrored ones, map to
                // 0.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG,  "Error while acquiring rotation", e);
        }
        return rotation;
    }

    /**
     * Rotates bitmap
     *
     * @param b               bitmap
     * @param angleToRotate   angle to rotate
     * @return rotated bitmap or null, if error happened.
     */
    public static Bitmap rotateBitmap(Bitmap b, int angleToRotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angleToRotate);

        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "Could not rotate Bitmap", e);
        }

        return rotatedBitmap;
    }

    /**
     * rotate file
     *
     * @param imageFile    file of the image
     * @param angleToRotate   angle to rotate
     * @param reqWidth    requested width for the image
     * @param reqHeight   requested height for the image
     * @param quality     quality
     * @return the image file, or null if it is null or does not exist
     */
    public static File rotateFile(File imageFile, int angleToRotate, float reqWidth, float reqHeight, int quality) {

        try {
            if (imageFile != null && imageFile.exists()) {
                int rotation = UtilDrawable.getRotation(imageFile);
                Log.i(LOG_TAG, "--Image is rotated: " + rotation);

                Bitmap imageBmt = decodeSampledBitmapFromFile(imageFile.getPath(), reqWidth, reqHeight);
                // Rotates by angleToRotate, not by the EXIF value read above. A null decode makes
                // rotateBitmap throw NullPointerException, which the catch below logs, leaving the
                // file untouched.
                imageBmt = rotateBitmap(imageBmt, angleToRotate);

                if (imageBmt != null) {
                    UtilStorage.saveImageInFile(imageFile, imageBmt, quality);
                } else {
                    Log.e(LOG_TAG, "Bitmap is null. Can not load and rotate image file.");
                }
            } else {
                Log.e(LOG_TAG, "Path is null or file does not exist. Can not load and postprocess picture.");
                return null;
            }
        } catch (Exception | Error e) {
            Log.e(LOG_TAG, "Could not rotate file" + imageFile, e);
        }

        return imageFile;
    }

    public static Bitmap scaleAndRotateBitmap(Bitmap inputBmp, float targetWidth, float targetHeight, int rotation) {
        Matrix matrix = new Matrix();
        // The pre-applied scale acts before the rotation, so the target sizes are pre-rotation.
        // 2000x1000 scaled to 1000x500 and turned 90 degrees comes out 500x1000.
        matrix.setRotate(rotation);

        matrix.preScale(targetWidth / inputBmp.getWidth(), targetHeight / inputBmp.getHeight());

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(inputBmp, 0, 0, inputBmp.getWidth(), inputBmp.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "Could not scale and rotate Bitmap", e);
        }

        return bitmap;
    }

    /**
     * gets bitmap from file and scales
     *
     * @param filePath  path of the image
     * @param reqWidth  target width
     * @param reqHeight target height
     * @return decoded scaled bitmap
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, float reqWidth, float reqHeight) {

        Bitmap bmp = null;
        if (filePath != null && ! filePath.isEmpty()) {
            try {

                // First decode with inJustDecodeBounds=true to check dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Returns no bitmap. It only fills outWidth/outHeight for the sample size.
                BitmapFactory.decodeFile(filePath, options);

                // Fractional requested sizes are truncated.
                options.inSampleSize = calculateInSampleSize(options, (int) reqWidth, (int) reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "", e);
            }
        }

        return bmp;

    }

    /**
     * gets bitmap from external storage
     *
     * @param context      context to access the content resolver
     * @param uri          uri of the image
     * @param targetWidth  target width
     * @param targetHeight target height
     * @return resulting bitmap or null if error happened while accessing file
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, float targetWidth, float targetHeight) {

        Bitmap scaledBmp = null;

        if (context != null && uri != null) {

            try {
                // Get from imageUri
                InputStream inputStream = context.getContentResolver().openInputStream(uri);

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, (int) targetWidth, (int) targetHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                // The first decode consumed the stream, so a fresh one is opened for the real
                // decode.
                inputStream = context.getContentResolver().openInputStream(uri);
                scaledBmp = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "File not found", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not close the image stream", e);
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return scaledBmp;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        // The buffer holds raw pixels in the bitmap's config, including any row padding, and not
        // an encoded image.
        ByteBuffer imagePixels = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(imagePixels);
        return imagePixels.array();
    }

    // Calculate an inSampleSize for use in a BitmapFactory.Options object when decoding
    // bitmaps using the decode* methods from BitmapFactory. This implementation calculates
    // the closest inSampleSize that is a power of 2 and will result in the final decoded bitmap
    // having a width and height equal to or larger than the requested width and height.
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The result is a power of two that keeps both sides at or above the request. 4000x3000
        // with a 1000x750 request halves to 2000x1500. The check passes at 1 and at 2, stops at 4,
        // and decodes 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap addWaterMark(Bitmap src, Bitmap waterMark) {
        // Pixel gap between the watermark and the right and bottom edges.
        int margin = 20;

        if (src == null) {
            return null;
        }
        if (waterMark == null) {
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        // A 1000 px wide image gives a 120 px watermark. A 200x100 mark then becomes 120x60,
        // keeping its ratio.
        float width = w / 100.0f * 12; // 12 % of the image width
        float height = waterMark.getHeight() * width / waterMark.getWidth();

        Bitmap bmpScaled = UtilDrawable.scaleAndRotateBitmap(waterMark, width, height, 0);

        int x = w - bmpScaled.getWidth() - margin;
        int y = h - bmpScaled.getHeight() - margin;
        canvas.drawBitmap(bmpScaled, x, y, null);

        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, so the caller shares it with the
            // drawable.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Drawables without an intrinsic size, such as plain colors, are drawn into a 1x1
            // bitmap.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 10 dp at 480 dpi gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static Bitmap decodeAndScaleBase64(Context context, String base64String, float mult) {
        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);

        Bitmap decodedBitmapSource = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap decodedBitmap = decodedBitmapSource;
        try {
            // Scales by density times mult, so 100x50 with density 2 and mult 1.5 becomes 300x150.
            // If the bytes are not an image, the source is null. The NullPointerException is then
            // caught and null is returned.
            decodedBitmap = scaleAndRotateBitmap(decodedBitmapSource, (int)(decodedBitmapSource.getWidth()  * density * mult), (int)(decodedBitmapSource.getHeight()  * density * mult), 0);
        }catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
        return decodedBitmap;
    }


    @Deprecated
    public static Drawable resizeDrawable(Drawable image, int desiredWidth, int desiredHeight, Context resources) {
        Bitmap b = null;
        if ((image != null) && (resources != null)) {
                try {
                    b = ((BitmapDrawable) image).getBitmap();
                    b = Bitmap.createScaledBitmap(b, desiredWidth, desiredHeight, true);
                    return new BitmapDrawable(resources.getResources(), b);
                } catch (OutOfMemoryError e) {
                    Log.e(LOG_TAG, "Could not resize Drawable", e);
                }


        }

        return null;
    }

}
