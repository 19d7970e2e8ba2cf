/*
 * Shows a waypoint's images in a horizontally snapping carousel with one indicator dot per image,
 * and advances it automatically on a countdown. updateGallery picks the image list: the waypoint's
 * own list when questId is 0, otherwise the quest's task or description pictures. It then installs
 * a fresh ImageGalleryAdapter, starts at the middle of maxCount, builds the dots and attaches a
 * scroll listener. That listener keeps currentImagePosition and isScrolling current and re-arms
 * the countdown once scrolling settles, while onQuestImageTimerFinished steps one item forward.
 * Timer callbacks are registered only between onResume and onPause, and an updateGallery call made
 * before the view exists is replayed in onResume.
 */
package com.caltelin.tabgame.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.caltelin.tabgame.R
import com.caltelin.tabgame.listadapter.ImageGalleryAdapter
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.timer.DorvarioTimerManager

class QuestGalleryFragment : Fragment(), DorvarioTimerManager.DorvarioTimerListener {

    companion object {
        /**
         * Key under which this fragment's auto-advance countdown is registered with
         * DorvarioTimerManager; every re-arm reuses it.
         */
        const val TIMER_IMAGES_TAG = "TIMER_IMAGES_TAG"

        /**
         * Delay in milliseconds between automatic advances.
         */
        private const val TIMER_SCROLL_TIME = 5000L
    }

    /**
     * One ImageView per image, in list order; the index returned by imageAdapter.getPosition
     * selects which dot is checked, and the list is rebuilt on every updateGallery.
     */
    private val galleryDots = ArrayList<ImageView>()

    private var checkedDot: Drawable? = null
    private var uncheckedDot: Drawable? = null

    /**
     * True while the recycler is dragging or settling; a timer tick in that state skips the
     * automatic scroll but still re-arms the countdown.
     */
    private var isScrolling: Boolean = false

    private var waypointId: Int = 0
    private var isInfoSpot = false
    private var hasMultipleImages: Boolean = false

    /**
     * Adapter position of the shown item, -1 until a gallery with images is loaded; seeded with
     * maxCount / 2 and then taken from the visible item in updateGalleryDots.
     */
    private var currentImagePosition = -1

    private var imageAdapter: ImageGalleryAdapter? = null

    /**
     * Set when updateGallery ran without a view; onResume clears it and repeats the call with the
     * saved waypointId and showTaskImages.
     */
    private var shouldUpdateGallery: Boolean = false
    private var showTaskImages: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loaded once per onCreate and shared by every dot, so switching a dot is only a drawable
        // swap.
        uncheckedDot = ContextCompat.getDrawable(requireContext(), R.drawable.ic_dot_unchecked_10dp)
        checkedDot = ContextCompat.getDrawable(requireContext(), R.drawable.ic_dot_checked_10dp)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_quest_gallery, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted to the container, so the snap helper is attached on a later message-loop pass
        // after the view exists; it makes each fling come to rest on a single item.
        requireView().findViewById<LinearLayout>(R.id.questGalleryView).post(Runnable {
            LinearSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler))
        })
    }

    override fun onResume() {
        super.onResume()
        DorvarioTimerManager.addListener(this)

        // A waypointId of 0 means no gallery has been requested yet, so nothing is replayed.
        if (waypointId != 0 && shouldUpdateGallery) {
            shouldUpdateGallery = false
            updateGallery(waypointId, showTaskImages)
        }
    }

    override fun onPause() {
        super.onPause()
        DorvarioTimerManager.removeListener(this)
    }

    /**
     * Scrolls one adapter position past currentImagePosition unless the user is mid-scroll, then
     * re-arms, so the cycle continues for as long as the gallery holds two or more images.
     */
    override fun onQuestImageTimerFinished() {
        if(hasMultipleImages) {
            if (!isScrolling) {
                requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).smoothScrollToPosition(currentImagePosition + 1)
            }

            setNewImagesTimer()
        }
    }

    /**
     * The waypoint default is looked up from waypointId at call time. The container and the dot
     * row are hidden and emptied first, so a missing waypoint or an empty image list leaves
     * nothing on screen.
     */
    fun updateGallery(waypointId: Int, showTaskImages: Boolean = false, waypoint: WaypointDB? = QuestListPreference.getWaypoint(waypointId)) {
        this.waypointId = waypointId
        this.showTaskImages = showTaskImages

        // Without a view yet, remember the request and redo it in onResume
        if(view?.findViewById<LinearLayout>(R.id.questGalleryView) == null){
            shouldUpdateGallery = true
            return
        }

        // Reset before the new list is examined, so that a pending tick from the previous gallery
        // neither scrolls nor re-arms.
        hasMultipleImages = false

        requireView().findViewById<LinearLayout>(R.id.questGalleryView).visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.questGalleryCount).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.questGalleryCount).removeAllViews()

        if (waypoint == null) {
            return
        }

        isInfoSpot = waypoint.questId == 0L

        var images: ArrayList<String>?
        if (waypoint.questId == 0L) {
            images = waypoint.bilder
        } else {
            // A waypoint with no quest yields null here, and the gallery stays hidden.
            images = waypoint.quest?.let {
                if (showTaskImages) {
                    it.taskPictures
                } else {
                    it.descriptionPictures
                }
            }
        }

        if (images != null && !images.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.questGalleryView).visibility = View.VISIBLE

            // With a single image there are no dots, no scroll listener and no countdown.
            hasMultipleImages = images.size >= 2
            imageAdapter = ImageGalleryAdapter(requireContext(), waypointId, images)
            requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).adapter = imageAdapter

            imageAdapter!!.maxCount.let {
                // For example, a maxCount of 1000 sets currentImagePosition to 500 before the
                // first layout.
                currentImagePosition = it / 2
                requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).scrollToPosition(currentImagePosition)
            }

            // Deferred so that initGallery reads the container's width after layout, not 0.
            requireView().findViewById<LinearLayout>(R.id.questGalleryView).post {
                initGallery()
            }
        }

        if (hasMultipleImages) {
            requireView().findViewById<LinearLayout>(R.id.questGalleryCount).visibility = View.VISIBLE

            galleryDots.clear()
            // hasMultipleImages is true only when images was non-null with at least two entries.
            for (s in images!!) {
                val dot = ImageView(requireContext())
                dot.setImageDrawable(uncheckedDot)
                galleryDots.add(dot)
                requireView().findViewById<LinearLayout>(R.id.questGalleryCount).addView(dot)
            }
            galleryDots[0].setImageDrawable(checkedDot)

            // Cleared first, so repeated updateGallery calls do not stack listeners on the same
            // recycler.
            requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isScrolling = false
                        // Re-arming on idle means the next automatic advance comes a full
                        // TIMER_SCROLL_TIME after the user stops; the following smooth scroll
                        // settles on the item that updateGalleryDots recorded.
                        setNewImagesTimer()

                        if (currentImagePosition >= 0) {
                            requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler)?.smoothScrollToPosition(currentImagePosition)
                        }

                    } else {
                        isScrolling = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The sign of dx picks which partially visible item updateGalleryDots falls
                    // back to while no item is fully visible.
                    if (dx > 0) {
                        updateGalleryDots(true)
                    } else {
                        updateGalleryDots(false)
                    }
                }
            })

            setNewImagesTimer()
        }

        // Also runs when the gallery is hidden or holds one image, and then returns without
        // changing anything.
        updateGalleryDots()
    }

    private fun initGallery() {
        val width = requireView().findViewById<LinearLayout>(R.id.questGalleryView).width

        val proportion: Int = 9
        val multiplier: Int = 16
        // The width is divided before it is multiplied, so the truncation happens early: a 1080 px
        // width gives 1080 / 16 = 67, then 67 * 9 = 603 px rather than 607.
        val height = width / multiplier * proportion

        var params = requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).layoutParams

        params.height = height

        requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler).layoutParams = params
    }

    /**
     * Unchecks every dot, then checks the one for the first fully visible item. Mid-scroll, when
     * no item is fully visible, it uses the last partially visible item when scrolling right and
     * the first one otherwise. A null adapter maps to dot 0, and an index beyond the dot list
     * checks nothing.
     */
    private fun updateGalleryDots(isScrollingRight: Boolean = false) {
        if (hasMultipleImages && !galleryDots.isEmpty()) {
            for (dot in galleryDots) {
                dot.setImageDrawable(uncheckedDot)
            }

            val recycler = requireView().findViewById<RecyclerView>(R.id.questGalleryRecycler)
            val layoutManager = recycler.layoutManager

            if(layoutManager is LinearLayoutManager) {
                var visibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                if(visibleItem < 0) {
                    visibleItem = if (isScrollingRight) {
                        layoutManager.findLastVisibleItemPosition()
                    } else {
                        layoutManager.findFirstVisibleItemPosition()
                    }
                }

                if(visibleItem >= 0) {
                    currentImagePosition = visibleItem

                    val pos = imageAdapter?.getPosition(visibleItem) ?: 0

                    if(galleryDots.size > pos) {
                        galleryDots[pos].setImageDrawable(checkedDot)
                    }
                }
            }
        }
    }

    private fun setNewImagesTimer() {
        // Arms only for galleries with two or more images, always under the same tag.
        if(hasMultipleImages) {
            DorvarioTimerManager.addCountDownTimerWithMillisInFuture(TIMER_IMAGES_TAG, TIMER_SCROLL_TIME)
        }
    }
}
