/*
 * Copies the first entry of the response's data.person.tg_address array into eight read-only
 * string properties, or fails construction with ResponseException when no entry exists.
 */
package com.caltelin.tabgame.response

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.caltelin.tabgame.exceptions.ResponseException

/**
 * Sample data:
 * {
"success": 1,
"data": {
"person": {
"tg_address": [
{
"street": "...",
"number": "...",
"city": "...",
"zipcode": "...",
"country": "...",
"phone": "...",
"fax": "...",
"mobile": "..."
}
]
},
"mail": "...",
"first_name": "...",
"last_name": "...",
"nickname": "..."
}
}
 */
class AddressResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val street: String
    val number: String
    val zipcode: String
    val city: String
    val country: String
    val phone: String
    val fax: String
    val mobile: String

    init {

        val array: JsonArray? = getArray(getChild(getDataElement(), "person"), "tg_address")
        // A null or empty array takes the else branch, so each non-null val is either assigned
        // below or the constructor throws; Kotlin requires one of these.
        if (array != null && array.size() >= 1) {
            // Only index 0 is read, so any further addresses in the array are ignored.
            val element: JsonElement = array.get(0)
            val obj: JsonObject = element.getAsJsonObject()
            street = getString(obj, "street")
            number = getString(obj, "number")

            zipcode = getString(obj, "zipcode")
            city = getString(obj, "city")
            country = getString(obj, "country")
            phone = getString(obj, "phone")
            fax = getString(obj, "fax")
            mobile = getString(obj, "mobile")


        } else {
            throw ResponseException("No address avaialable")
        }
    }
}
