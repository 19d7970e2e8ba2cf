/*
 * Turns the string paths in the response's data.fileList array into download descriptors. Each
 * descriptor keeps the path's file name, targets the app's private coins directory and is fetched
 * from baseUrl joined with the path. The list is filled once in init and exposed through
 * getCoinsList.
 */
package com.caltelin.tabgame.response

import android.util.Log
import com.dorvario.client.download.FileDownloadResponse
import com.dorvario.client.download.IServerFile
import com.dorvario.core.utils.UtilStorage
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.caltelin.tabgame.Constants
import java.io.File
import java.util.ArrayList
import org.json.JSONException

/**
 * Sample data:
 * {"success":1,"data":{"fileList":["/map/eur.png","/map/usd.png","/map/yen.png"]}}
 */
class EventCoinsResponse(jsonObject: JsonObject, baseUrl: String) : SuccessResponse(jsonObject) {

    private val coinsList: ArrayList<IServerFile> = ArrayList<IServerFile>()

    init {
        // The !! makes construction throw NullPointerException if the data element is absent,
        // whereas a missing fileList only leaves the list empty.
        val dataElement: JsonObject = getDataElement()!!
        var arr: JsonArray? = getArray(dataElement, "fileList")
        if (arr != null) {
            try {
                if (arr.size() > 0) {
                    for (i in 0..arr.size() - 1) {
                        val element: JsonElement = arr.get(i)
                        val str = element.getAsString()

                        // For example, "/map/eur.png" yields the name "eur.png" and the URL
                        // baseUrl + "/map/eur.png", because absolutePath leaves an already
                        // absolute path unchanged.
                        val file = File(str)
                        var name = file.name
                        var dir = UtilStorage.getPrivateDir() + Constants.PATH_COINS
                        coinsList.add(FileDownloadResponse(name, dir, 1L, baseUrl + file.absolutePath))
                    }
                }
            } catch (e: JSONException) {

                Log.e(LOG_TAG, "", e)
            }
        }
    }

    /**
     * Returns the backing mutable list itself, so callers share it.
     */
    fun getCoinsList() = coinsList

    companion object {
        private val LOG_TAG = EventCoinsResponse::class.java.simpleName
    }
}
