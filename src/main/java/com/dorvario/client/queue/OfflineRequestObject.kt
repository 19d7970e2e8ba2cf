package com.dorvario.client.queue

import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A request waiting in the offline queue. The fields are the ones OfflineRequestObject_,
 * OfflineRequestObjectCursor and MyObjectBox describe to the store.
 */
@Entity
data class OfflineRequestObject(
        override var url: String? = null,
        override var requestName: String? = null,
        override var requestTag: String? = null,
        @Convert(converter = ObjectBoxOfflineObjectConverter::class, dbType = String::class)
        override var parameters: HashMap<String, String> = HashMap(),
        override var pathOfFileToUpload: String? = null,
        override var loadingMessage: Int = 0,
        override var showOfflineMessage: Boolean = false,
        override var needsAuthentication: Boolean = false,
        override var lazySending: Boolean = false,
        @Id var id: Long = 0
) : OfflineRequestObjectInterface
