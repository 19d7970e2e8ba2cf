/*
 * Shows a list of stored files as full-screen pager pages, each a MediaFragment built from an
 * ImageData that pairs a private storage directory with the shared base URL. getItem gives each
 * page a tap handler that vibrates and closes the activity, and a download hook that fetches the
 * missing file and then restarts playback on the last recorded page. The host is expected to call
 * pageChanged on each page switch; it stops the previous page's player and starts the new one.
 * lastPosition, currentFragment and isLoadingVideo are shared by that path and the download
 * callbacks.
 */
package com.caltelin.tabgame.viewadapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorvario.client.RequestClient
import com.dorvario.client.download.IServerFile
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.MediaFragment
import com.dorvario.pixcore.OnNeedDownload
import com.dorvario.pixcore.model.ImageData
import com.caltelin.tabgame.R
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util

class FullScreenImageAdapter(fm: FragmentManager, private val activity: Activity?, imageFileNames: ArrayList<String>, baseUrl: String, imagePath: String
) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        private val LOG_TAG: String = FullScreenImageAdapter::class.java.name

        /**
         * Shared by every adapter instance: each construction overwrites newImageWidth and
         * newImageHeight from the current screen.
         */
        var newImageWidth = 1200f
        var newImageHeight = 800f
        var minScreenWidth = 320f
        var minImageWidth = 120f
    }

    private val inflater: LayoutInflater
    private val imagesList = ArrayList<ImageData>()
    private val fm: FragmentManager = fm
    private var currentFragment: MediaFragment? = null
    var baseUrl: String = baseUrl
    private var lastPosition = -1
    private var isLoadingVideo = false

    init {
        // Only one trailing slash is removed, so a base ending in two slashes keeps one.
        if (this.baseUrl.endsWith("/")) this.baseUrl = this.baseUrl.substring(0, this.baseUrl.length - 1)
        this.inflater = LayoutInflater.from(activity)

        val metrics = DisplayMetrics()
        // With a null activity the metrics stay zeroed, so the width comes out as zero and the
        // height as NaN.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        val width = metrics.widthPixels
        val height = metrics.heightPixels

        // Width scales with the screen: a 1080 by 1920 screen gives 120 * (1080 / 320) = 405, and
        // the next line gives 405 * (1920 / 1080) = 720.
        newImageWidth = minImageWidth * (width / minScreenWidth)
        // The height is converted to Float first so the aspect ratio is not cut down by integer
        // division.
        newImageHeight = newImageWidth * (height.toFloat() / width)

        for (fileName in imageFileNames) {
            // The private dir and imagePath are joined with no separator added, so imagePath must
            // carry its own leading slash if one is needed.
            val imageData = ImageData(UtilStorage.getPrivateDir() + imagePath,fileName)
            imageData.fileUrl = this.baseUrl
            imagesList.add(imageData)
        }
    }

    override fun getItem(position: Int): Fragment {
        // Position must lie in 0 until getCount(); anything else throws.
        val data = imagesList.get(position)
        val imageFragment = MediaFragment(data)
        imageFragment.scaleType = ImageView.ScaleType.FIT_CENTER

        imageFragment.clickListener = object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(activity != null) {
                    Util.singleButtonVibration(activity)
                    activity.finish()
                }
            }
        }

        imageFragment.downloadListener = object : OnNeedDownload{
            override fun onNeedDownload(imageData : ImageData, callback: Callback) {

                // Set before the request so forceVideoStart will not start a player while the file
                // is still downloading; each of the three outcomes clears it.
                isLoadingVideo = true

                val imageFile = object : IServerFile {
                    override fun getFileName(): String = imageData.fileName
                    override fun getFileDir(): String = imageData.filePath
                    override fun getFileUrl(): String? = imageData.absoluteFileUrl()
                    override fun getFileSize(): Long = 1
                }

                RequestClient.downloadFile(UseCase.GET_VIDEO_FILE,imageFile,object : SimpleDownloadListener(){
                    override fun onDownloadCancelled() {
                        callback.call()
                        isLoadingVideo = false
                    }

                    override fun onDownloadFinished(countDownloaded: Int) {
                        callback.call()
                        isLoadingVideo = false

                        // Only a successful download restarts playback, and it uses lastPosition,
                        // so it starts whichever page is current rather than the page that asked.
                        forceVideoStart(lastPosition)
                    }

                    override fun onDownloadFinishedWithException(exception: Exception) {
                        callback.call()
                        isLoadingVideo = false
                    }
                },false)
            }
        }

        return imageFragment
    }

    override fun getCount(): Int {
        return this.imagesList.size
    }

    fun pageChanged(position: Int) {
        // A repeated position does nothing, but lastPosition is still recorded.
        if (position != lastPosition){
            currentFragment?.stopVideoPlayer()
            forceVideoStart(position)
        }
        lastPosition = position
    }

    fun forceVideoStart(position: Int){
        // This tag matches the name FragmentPagerAdapter gives its fragments only when the pager's
        // view id is R.id.pager; if no MediaFragment is found, currentFragment keeps its old
        // value.
        var fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" +  position)
        if (fragment is MediaFragment){
            if (!isLoadingVideo) fragment.startVideoPlayer()
            currentFragment = fragment
        }
    }
}
