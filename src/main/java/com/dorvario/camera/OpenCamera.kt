package com.dorvario.camera

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData

import java.io.File

/**
 * Takes one photo, or a video when the target file has a video extension, with the system camera
 * app straight into the file CameraHelper names (or a new file in the deprecated target folder).
 * With KEY_SHOW_SUBMIT the user confirms it on Submit first. The result is RESULT_OK with the file
 * as the only ImageData in KEY_RESULT_MEDIA, or RESULT_CANCELED.
 */
class OpenCamera : DorvarioPixCoreActivity() {

    companion object {
        private const val REQUEST_CAPTURE = 1
        private const val REQUEST_SUBMIT = 2
    }

    /**
     * Empty only until onCreate sets it from the saved state, the extra or a new name.
     */
    private var filePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across recreation, because the camera app may outlive this activity.
        filePath = savedInstanceState?.getString("KEY_NEW_FILE")
            ?: intent.getStringExtra("KEY_NEW_FILE")
            ?: File(intent.getStringExtra("KEY_TARGET_FOLDER") ?: "", "IMG_" + System.currentTimeMillis() + ".jpg").path
        // On recreation the capture is already running and its result still arrives in
        // onActivityResult, so starting it again would open a second camera.
        if (savedInstanceState == null) {
            val file = File(filePath)
            // The camera app writes into this folder, so it must exist before the capture starts.
            file.parentFile?.mkdirs()
            val action = if (ImageData.isVideo(file.name)) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths.
            val capture = Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(capture, REQUEST_CAPTURE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("KEY_NEW_FILE", filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Submit comes in only after a successful capture. Its own result returns with
        // REQUEST_SUBMIT and is handled below.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && intent.getBooleanExtra("KEY_SHOW_SUBMIT", false)) {
            startActivityForResult(Intent(this, Submit::class.java).putExtra(Submit.KEY_NEW_FILE, filePath), REQUEST_SUBMIT)
            return
        }
        // Any other result leaves the default RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("KEY_RESULT_MEDIA", arrayListOf(ImageData(filePath))))
        }
        finish()
    }
}
