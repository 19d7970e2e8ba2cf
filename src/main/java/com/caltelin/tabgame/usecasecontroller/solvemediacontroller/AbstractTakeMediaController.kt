/*
 * Copies a picture or video taken for a quest into shared external storage, in a folder built from
 * the app name and the selected event id. copyMediaToExternalStorage first obtains storage
 * permission through the hosting DorvarioPixCoreActivity and then calls copyFile. copyFile works
 * on mediaFile as set by subclasses. On devices using scoped storage the file is inserted into
 * MediaStore under DCIM and streamed in; otherwise it is copied by path into the external picture
 * directory through UtilStorage.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.dorvario.core.PermissionHandler
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.NestedActivity
import com.caltelin.tabgame.R
import com.caltelin.tabgame.camera.TakePictureOutcome
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController
import java.io.File
import java.io.FileInputStream

private val LOG_TAG: String = AbstractTakeMediaController::class.java.simpleName

/**
 * Prepares taking a picture/video.
 */
abstract class AbstractTakeMediaController<NA : NestedActivity<TakePictureOutcome>>(activity: Activity?) : AbstractActivityFirstUseCaseController<NestedActivity<TakePictureOutcome>, NA, TakePictureOutcome>(activity) {
    /**
     * This stays null until a subclass sets it; while it is null, copyFile does nothing.
     */
    var mediaFile: File? = null
        protected set

    @Throws(UseCaseControllerException::class)
    override fun postUserInteraction() {
        super.postUserInteraction()
    }

    /**
     * Copy a media file to the default media-directory.
     */
    protected fun copyMediaToExternalStorage() {
        Log.d(LOG_TAG, "--copyMediaToExternalStorage: $mediaFile")
        // Copying happens only from an DorvarioPixCoreActivity; from any other activity nothing is
        // copied.
        if (activity is DorvarioPixCoreActivity) {
            // copyFile runs right away when this call returns true, and it is also passed in as
            // the first callback; the second callback does nothing.
            if ((activity as DorvarioPixCoreActivity).requestStoragePermission(object : Callback {
                    override fun call() {
                        copyFile()
                    }
                }, object : Callback {
                    override fun call() {}
                })) {
                copyFile()
            }
        }
    }

    private fun copyFile() {
        Log.d(LOG_TAG, "copy file to external")
        mediaFile?.let { mediaFile ->
            val isVideo: Boolean = this is TakeSolutionVideoController
            val fileName: String = mediaFile.name

            /**
             * For Scoped Storage
             */
            val videoMime = "video/mp4"
            val pictureMime = "image/jpeg"
            val mimeType = if (isVideo) videoMime else pictureMime
            val eventId: String = SettingsPreference.getSelectedEvent().toString()
            val activityName: String = activity.getString(R.string.app_name)
            val path = Constants.PATH_DEFAULT_EXTERNAL

            if (PermissionHandler.useScopedStorage()) {
                /**
                 * For Scoped Storage
                 */
                val relativeDirectory = Environment.DIRECTORY_DCIM
                // The format string receives the app name first and the event id second, and its
                // result is appended directly to DCIM with no separator added here.
                val relativePath = relativeDirectory + String.format(path, activityName, eventId)
                val mediaUri: Uri?
                val resolver: ContentResolver = activity.contentResolver
                val contentValues = ContentValues()
                // Both types get the same three columns, set through the Video or Images column
                // constants that match the collection the row is inserted into.
                when (isVideo) {
                    true -> {
                        contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName)
                        contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath)
                        contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType)
                    }
                    else -> {
                        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
                        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath)
                    }
                }
                try {
                    mediaUri = when (isVideo) {
                        true -> resolver.insert(MediaStore.Video.Media.getContentUri(
                                MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                        else ->
                            resolver.insert(MediaStore.Images.Media.getContentUri(
                                    MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
                    }
                } catch (iae: IllegalArgumentException) {
                    // If MediaStore rejects the insert, the copy is abandoned after logging and no
                    // file is written.
                    Log.e(LOG_TAG, "", iae)
                    return
                }
                // insert can return null; in that case nothing is copied and no error is reported.
                if (mediaUri != null) {
                    val outputStream = resolver.openOutputStream(mediaUri)
                    FileInputStream(mediaFile).use { input ->
                        outputStream.use { output ->
                            val buf = ByteArray(1024)
                            var len: Int
                            // The file is copied in 1024-byte chunks; read returns -1 at the end
                            // of the file, which ends the loop.
                            while (input.read(buf).also { len = it } > 0) {
                                // If openOutputStream returned null, the input is still read
                                // through but nothing is written.
                                output?.write(buf, 0, len)
                            }
                        }
                    }
                    outputStream?.close()
                }
            } else {
                /**
                 * Old way
                 */
                val externDirectory = UtilStorage.getExternalPictureDirectory(activity).absoluteFile.toString()
                val directory = externDirectory + String.format(path, activityName,
                        eventId)
                // fileName is appended directly to the formatted directory string, with no
                // separator inserted between them here.
                val newMediaFile = File(directory + fileName)
                UtilStorage.copyFile(activity, mediaFile, newMediaFile)
            }
        }
    }
}
