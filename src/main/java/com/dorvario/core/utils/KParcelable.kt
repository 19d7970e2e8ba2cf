package com.dorvario.core.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable whose implementers write only writeToParcel.
 */
interface KParcelable : Parcelable {
    /**
     * 0 declares no file descriptors in the written content.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int)
}
