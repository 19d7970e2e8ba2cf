/*
 * Turns a scanned QR string into a basic code, a QR type and an event id, all worked out once when
 * the object is built. The constructor runs parseRawQR, which reads values from the URI path
 * segments and falls back to the raw text, then hands off to evalQRType. evalQRType classifies the
 * code by its prefix and then by the Base64-decoded text. The activity is used only to read the
 * two accepted scheme prefixes from resources.
 */
package com.dorvario.vidinoti.models

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.dorvario.vidinoti.R
import com.dorvario.vidinoti.enums.DorvarioQRType
import java.nio.charset.StandardCharsets

/**
 * Parses rawQR once at construction; basicQR, dorvarioQRType and eventId are fixed afterwards and
 * never throw out of the constructor for undecodable input.
 */
class DorvarioQR(
    private val activity: Activity,
    val rawQR: String
) {

    companion object {
        private val LOG_TAG = DorvarioQR::class.java.simpleName
    }

    /**
     * Stays empty only when rawQR itself is empty, because parseRawQR falls back to rawQR.
     */
    var basicQR: String = ""
        private set
    /**
     * Stays EventQR for empty input, since an empty string decodes to empty text and matches no
     * rule.
     */
    var dorvarioQRType: DorvarioQRType = DorvarioQRType.EventQR
        private set
    var eventId: String = ""
        private set

    init {
        parseRawQR()
    }

    private fun parseRawQR() {
        val uri = Uri.parse(rawQR)

        uri.scheme?.let {
            if (it.startsWith(activity.getString(R.string.scheme_http)) ||
                it.startsWith(activity.getString(R.string.scheme_dorvario))) {

                // Stops before the last segment so i+1 stays in range, and a marker in last place
                // is ignored. For /e/42/d/abc the segments are [e,42,d,abc], giving eventId "42"
                // and basicQR "abc". A later match overwrites an earlier one.
                for (i in 0 until (uri.pathSegments.size - 1)){
                    when (uri.pathSegments[i]) {
                        "e" -> try {
                            eventId = uri.pathSegments[i+1]
                        } catch (e: NumberFormatException) {
                            Log.e(LOG_TAG, "Could not convert String to eventId: " + uri.pathSegments[i+1] )
                        }
                        "d" -> {
                            basicQR = uri.pathSegments[i+1]
                        }
                    }
                }
            }
        }

        // Covers an unmatched scheme, a missing "d" segment, or a URI with no scheme.
        if (basicQR.isEmpty())
            basicQR = rawQR

        evalQRType()
    }

    private fun evalQRType() {

        // The prefix sets a first guess, which the decoded text below can override.
        if (basicQR.startsWith("qr_") || basicQR.startsWith("wp_")) {
            dorvarioQRType = DorvarioQRType.WayPointQR
        } else if (basicQR.isNotEmpty()) {
            dorvarioQRType = DorvarioQRType.EventQR
        }

        // Invalid Base64 throws IllegalArgumentException, which is caught so the prefix-based type
        // stays.
        try {
            val decodedQR = String(Base64.decode(basicQR, Base64.DEFAULT), StandardCharsets.UTF_8)
            Log.d(LOG_TAG, "--decodedQR: $decodedQR")
            // Ending in "_autoLogin" is checked first, so only text with "_autoLogin_" followed by
            // more characters becomes an account QR.
            if (decodedQR.endsWith("_autoLogin")) {
                dorvarioQRType = DorvarioQRType.EventDemoUserQR
            } else if (decodedQR.contains("_autoLogin_")) {
                dorvarioQRType = DorvarioQRType.EventAccountQR
            }
        } catch (e: IllegalArgumentException) {
            Log.e(LOG_TAG, "Could not decode event QR", e)
        }
    }
}
