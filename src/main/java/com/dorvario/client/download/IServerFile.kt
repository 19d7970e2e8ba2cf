package com.dorvario.client.download

/**
 * A file on the server that FileDownloadClient fetches from getFileUrl() to getFileDir() +
 * getFileName(); the directory ends with a separator.
 */
interface IServerFile {
    fun getFileName(): String

    fun getFileDir(): String

    /**
     * A null URL makes URL() throw, which ends the whole download.
     */
    fun getFileUrl(): String?

    fun getFileSize(): Long
}
