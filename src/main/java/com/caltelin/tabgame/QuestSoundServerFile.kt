/*
 * Adapts an ImageData to IServerFile so it can be downloaded, taking name, directory and URL from
 * the media data and always reporting size 1.
 */
package com.caltelin.tabgame

import com.dorvario.client.download.IServerFile
import com.dorvario.pixcore.model.ImageData

internal class QuestSoundServerFile(private val mediaData: ImageData) : IServerFile {
  override fun getFileName(): String {
    return mediaData.fileName
  }

  override fun getFileDir(): String {
    return mediaData.filePath
  }

  override fun getFileUrl(): String {
    return mediaData.absoluteFileUrl()
  }

  override fun getFileSize(): Long {
    return 1
  }
}
