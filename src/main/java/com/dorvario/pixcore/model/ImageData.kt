/*
 * Describes one media file by folder path, file name, remote URL and thumbnail URL, along with its
 * pixel size, rotation and location, and passes it between components as a Parcelable. The
 * path-like setters keep a trailing separator, so the absolute* methods can join a folder or URL
 * to a name by plain concatenation. Width and height are read lazily from the file's bounds
 * whenever either one reads as zero.
 */
package com.dorvario.pixcore.model

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.dorvario.core.utils.KParcelable
import com.dorvario.core.utils.UtilStorage

import java.io.File

class ImageData() : KParcelable {

    var fileName: String = ""

    /** Value automatically terminates with File.separator. If string is empty the File.separator is ignored. */
    var filePath: String = ""
        set (value) {
            field = value
            // For example, "/sdcard/DCIM" becomes "/sdcard/DCIM/", while "" and "/sdcard/DCIM/"
            // are left as they are.
            if (field.length > 0 && !field.endsWith(File.separator)) {
                field += File.separator
            }
        }

    /** Value automatically terminates with File.separator. If string is empty the File.separator is ignored */
    var fileUrl: String = ""
        set (value) {
            field = value
            // URLs get the same File.separator rule, so absoluteFileUrl can append fileName
            // directly.
            if (field.length > 0 && !field.endsWith(File.separator)) {
                field += File.separator
            }
        }

    var thumbFileName: String = ""

    /** Value automatically terminates with File.separator. If string is empty the File.separator is ignored */
    var thumbUrl: String = ""
        set (value) {
            field = value
            if (field.length > 0 && !field.endsWith(File.separator)) {
                field += File.separator
            }
        }

    var rotation: Int = 0
        private set

    var width: Int = 0
        get () {
            // Zero means not yet measured. initSize leaves it at zero when the file is missing, so
            // every later read tries the lookup again.
            if (field == 0) {
                initSize()
            }
            return field
        }

    var height: Int = 0
        get () {
            if (field == 0) {
                initSize()
            }
            return field
        }

    var latitude: Double = 0.0
        private set

    var longitude: Double = 0.0
        private set

    var altitude: Double = 0.0
        private set

    /** Returns File(this.absoluteFilePath()) */
    val file: File
        get() = File(this.absoluteFilePath())

    /**
     * Creates image data from a folder path and a file name.
     */
    constructor(filePath: String, fileName: String) : this() {
        this.filePath = filePath
        // Needed only for an empty path, which the setter leaves empty: "" becomes "/" here, so
        // the name resolves from the root.
        if (!this.filePath.endsWith(File.separator)) {
            this.filePath += File.separator
        }
        this.fileName = fileName
        initSize()
    }

    /**
     * Creates image data from an absolute file path.
     */
    constructor(absoluteFilePath: String) : this(File(absoluteFilePath))

    /**
     * Creates image data from a file reference.
     */
    constructor(file: File) : this() {
        // The separator is already present, so the setter does not add a second one.
        this.filePath = file.parent + File.separator
        this.fileName = file.name
        initSize()
    }

    fun addRotation(rotationAdded: Int) {
        this.rotation = this.rotation + rotationAdded
        // Only a sum above 270 resets, and it is not taken modulo 360, so both 270 + 90 and 270 +
        // 180 give 0.
        if (this.rotation > 270) {
            this.rotation = 0
        }
    }

    fun setLocation(location: Location?) {
        if (location != null) {
            this.latitude = location.latitude
            this.longitude = location.longitude
            this.altitude = location.altitude
        }
    }

    fun absoluteFilePath(): String {
        return this.filePath + this.fileName
    }

    fun absoluteFileUrl(): String {
        return this.fileUrl + this.fileName
    }

    fun absoluteThumbUrl(): String {
        return this.thumbUrl + this.thumbFileName
    }

    /** Checks if the file name's extension maps to a video MIME type */
    fun isVideo(): Boolean {
        return ImageData.isVideo(this.fileName)
    }

    private fun initSize() {
        var exists = UtilStorage.checkIfFileExists(this.filePath, this.fileName)
        if (exists) {
            with (BitmapFactory.Options()) {
                this.inJustDecodeBounds = true
                BitmapFactory.decodeFile(this@ImageData.filePath + this@ImageData.fileName, this)
                // These assignments go through the default setters, not the lazy getters, so they
                // do not call initSize again.
                height = outHeight
                width = outWidth
            }
        }
    }

    override fun toString(): String {
        var result = "fileName=" + this.fileName + ", "
        result += "url=" + this.fileUrl + ", "
        return "ImageData [" + result + "]"
    }

    /***************************************************************************************
    ************************************ Parcelable ****************************************
     ***************************************************************************************/
    constructor(parcel: Parcel) : this(){
        // Reads fields in exactly the order writeToParcel writes them, so reordering either side
        // shifts every later field. The !! holds because the written fields are non-null strings.
        fileName = parcel.readString()!!
        filePath = parcel.readString()!!
        fileUrl = parcel.readString()!!
        thumbFileName = parcel.readString()!!
        thumbUrl = parcel.readString()!!
        width = parcel.readInt()
        height = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        altitude = parcel.readDouble()
        rotation = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileUrl);
        dest.writeString(thumbFileName);
        dest.writeString(thumbUrl);
        // Reading width here goes through the lazy getter, so a zero size triggers a file lookup
        // during parceling.
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeDouble(altitude)
        dest.writeInt(rotation)
    }


    companion object {

        fun isVideo(fileName: String = ""): Boolean {
            // lastIndexOf returns -1 when there is no dot, which makes the start 0 and the whole
            // name the extension. For example, "clip.mp4" yields "mp4", which maps to "video/mp4".
            var extension = fileName.substring(TextUtils.lastIndexOf(fileName, '.') + 1)
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            return mimeType != null && mimeType.startsWith("video")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ImageData> = object : Parcelable.Creator<ImageData> {
            override fun createFromParcel(source: Parcel): ImageData = ImageData(source)

            override fun newArray(size: Int): Array<ImageData?> = arrayOfNulls(size)
        }
    }

}
