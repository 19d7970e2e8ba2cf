package com.dorvario.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app. The private directory is DorvarioCoreApplication.PRIVATE_PATH inside the
 * app's files directory, given without a trailing separator.
 */
public class UtilStorage {

    private static final String LOG_TAG = "UtilStorage";

    public static String getPrivateDir() {
        return getPrivateDir(null);
    }

    /**
     * A null context stands for the application.
     */
    public static String getPrivateDir(Context context) {
        if (context == null) {
            context = DorvarioCoreApplication.getAppContext();
        }
        // No trailing separator: callers add File.separator before a file name.
        return context.getFilesDir().getAbsolutePath() + File.separator + DorvarioCoreApplication.PRIVATE_PATH;
    }

    /**
     * The shared camera pictures directory (DCIM).
     */
    @SuppressWarnings("deprecation")
    public static File getExternalPictureDirectory(Activity context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * Copies the file, creating the target's directories, and makes the copy known to the media
     * scanner so galleries show it.
     */
    public static void copyFile(Activity context, File from, File to) {
        // The mkdirs result is not checked; if it fails, opening the output throws the IOException
        // handled below.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the file, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not copy " + from + " to " + to, e);
            // A failed copy is only logged; it is not scanned and the caller is not told.
            return;
        }
        // The scan runs asynchronously; the null callback means no notice when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{to.getAbsolutePath()}, null, null);
    }

    /**
     * Creates the file and its directories unless it exists.
     */
    public static void createNewFile(Context context, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // Returns false and leaves the file as it is when it already exists.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not create " + path, e);
        }
    }

    public static boolean checkIfFileExists(String dir, String name) {
        // dir and name are joined as given, so dir must end with a separator.
        return new File(dir + name).exists();
    }

    public static boolean checkIfFileExistsAndIsNotDir(File file) {
        return file.isFile();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file, so a file is simply deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first, as a directory is deleted only once empty; failed deletions are
        // ignored.
        file.delete();
    }

    /**
     * Writes the bitmap over the file, as PNG for a .png name and as JPEG otherwise.
     */
    public static void saveImageInFile(File file, Bitmap bitmap, int quality) {
        // E.g. "photo.PNG" is written as PNG, "photo.webp" as JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality runs from 0 to 100 and is ignored for PNG.
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not save " + file, e);
        }
    }
}
