/*
 * Holds one queued offline request: URL, name, tag, string parameters, optional upload file path,
 * loading message and sending flags.
 */
package com.dorvario.client.interfaces

import java.util.HashMap

interface OfflineRequestObjectInterface {
    var url: String?
    var requestName: String?
    var requestTag: String?
    var parameters: HashMap<String, String>
    var pathOfFileToUpload: String?
    var loadingMessage: Int
    var showOfflineMessage: Boolean
    var needsAuthentication: Boolean
    var lazySending: Boolean
}
