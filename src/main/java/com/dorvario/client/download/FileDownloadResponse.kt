package com.dorvario.client.download

/**
 * A downloadable file named by the server, given in the IServerFile field order.
 */
class FileDownloadResponse(private val name: String, private val dir: String, private val size: Long,
                           private val url: String) : IServerFile {
    override fun getFileName() = name

    override fun getFileDir() = dir

    override fun getFileUrl() = url

    /**
     * The size as the server gave it; FileDownloadClient never checks it.
     */
    override fun getFileSize() = size
}
