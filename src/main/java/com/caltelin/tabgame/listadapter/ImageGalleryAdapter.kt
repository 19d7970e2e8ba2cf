/*
 * Shows a waypoint's image and video files in a RecyclerView that repeats them so the list looks
 * endless, and opens ImageScreen when an item is tapped. The item count is set to the file count
 * times 1000. getPosition folds any adapter position back into a file index, both for binding and
 * for the position handed to ImageScreen. Each bound item builds an ImageData from the private
 * directory, the file name and the base URL, then passes it to UtilGlide with the holder's views.
 * Videos also get a grey pre-loading background and a visible play button.
 */
package com.caltelin.tabgame.listadapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.ImageScreen
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.system.Util

class ImageGalleryAdapter(
    private val context: Context,
    private val waypointId: Int,
    private val imageFileNames: ArrayList<String>
) : RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder>() {

    /**
     * Read once in init. It is passed to ImageScreen and also used as each ImageData's fileUrl.
     */
    private var baseUrl: String = ""
    val maxCount: Int

    init {
        baseUrl = QuestListPreference.getBaseUrl(context)
        // Example: 3 files give 3000 items, a single file gives exactly 1 so nothing repeats, and
        // an empty list gives 0 items.
        maxCount = if (imageFileNames.size == 1) {
            1
        } else {
            imageFileNames.size * 1000
        }
    }

    inner class ViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        val image: ImageView = itemLayoutView.findViewById(R.id.quest_item_image)
        val playButton: View = itemLayoutView.findViewById(R.id.questItemPlayButton)
        val loadingIndicator: View = itemLayoutView.findViewById(R.id.questItemLoadingIndicator)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(
            viewGroup.context
        ).inflate(R.layout.listitem_quest_image, viewGroup, false)
        val vh = ViewHolder(itemLayoutView)
        // The position is read from vh.adapterPosition at click time, because a recycled holder
        // shows different positions over its life.
        vh.image.setOnClickListener {
            Util.singleButtonVibration(context)
            val imageScreen = Intent(context, ImageScreen::class.java)
            val bundle = Bundle()
            bundle.putInt(
                "PARAM_POSITION",
                getPosition(vh.adapterPosition)
            )
            bundle.putInt("PARAM_WAYPOINT_ID", waypointId)
            imageScreen.putStringArrayListExtra(
                "PARAM_FILEPATHS", imageFileNames
            )
            bundle.putString("PARAM_BASE_URL", baseUrl)
            imageScreen.putExtras(bundle)
            context.startActivity(imageScreen)
        }
        return vh
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: with 3 files, position 2500 gives 2500 % 3 = 1, the second file.
        val correctedPosition = getPosition(position)
        if (correctedPosition < imageFileNames.size) {
            val imageName = imageFileNames[correctedPosition]
            setImage(holder, imageName)
        }
    }

    override fun getItemCount(): Int {
        return maxCount
    }

    fun getPosition(position: Int): Int {
        var position = position
        if (imageFileNames.size == 1) {
            return 0
        }
        if (imageFileNames.size > 0) { // set position relative to image count
            // Kotlin's % keeps the sign of the left operand, so -1 with 3 files takes the else
            // branch and becomes 2.
            if (position % imageFileNames.size >= 0) {
                position %= imageFileNames.size
            } else {
                position += imageFileNames.size
            }
        } else {
            position = 0
        }
        return position
    }

    private fun setImage(holder: ViewHolder, imageName: String) {
        val imageData = ImageData()
        imageData.filePath = UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL
        imageData.fileName = imageName
        imageData.fileUrl = baseUrl
        val requestManager = Glide.with(context)
        val settings = ImageToLoadSettings(context, requestManager)
        settings.imageView = holder.image
        settings.loadingIndicator = holder.loadingIndicator
        if (imageData.isVideo()) {
            settings.backgroundColorPreLoading = R.color.dorvario_light_grey
        }
        UtilGlide.loadImage(imageData, settings)
        // Both branches set visibility because holders are recycled, so a play button left visible
        // by an earlier video must be hidden again.
        if (imageData.isVideo()) {
            holder.playButton.visibility = View.VISIBLE
        } else {
            holder.playButton.visibility = View.GONE
        }
    }


    companion object {
        private val LOG_TAG = ImageGalleryAdapter::class.java.name
    }
}
