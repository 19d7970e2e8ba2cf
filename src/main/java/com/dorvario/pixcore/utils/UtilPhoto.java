/*
 * Adds a file to the media store index by running MediaScannerConnection.scanFile from an
 * AsyncTask, logging the path once the scanner reports completion.
 */
package com.dorvario.pixcore.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;

public class UtilPhoto {
    private static final String LOG_TAG = UtilPhoto.class.getName();

    /**
     * Scans specified file with the media scanner in the background
     *
     * @param context   Context of the caller
     * @param filePath  file to be added to media scanner
     */
    public static void scanFile(Context context, String filePath) {

        // A new task is created for each call, since an AsyncTask instance can be executed only
        // once.
        new ScanFileTask(filePath).execute();
    }

    private static class ScanFileTask extends AsyncTask<Void, Void, Void> {

        private String filePath;

        ScanFileTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The scan uses the application context from DorvarioCoreApplication and passes a null
            // MIME type array, leaving the type to the scanner.
            MediaScannerConnection.scanFile(DorvarioCoreApplication.getAppContext(), new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i(LOG_TAG, "file successfully scanned " + path);
                        }
                    });
            return null;
        }
    }

}
