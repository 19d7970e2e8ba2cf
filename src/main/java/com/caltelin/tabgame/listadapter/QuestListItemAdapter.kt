/*
 * Shows waypoints as quest list rows in a RecyclerView, filling each row from waypointList with a
 * coin image, points, title, a task label, a distance text and a red or green check-in indicator.
 * The coin comes from a bundled drawable when DrawableStorage finds one; otherwise Glide loads a
 * PNG from private storage. Before the distance parts are bound, each waypoint's distance is
 * updated against currentLocation, which is taken lazily from the current activity. Tapping a row
 * runs SelectWaypointController for that waypoint, and tapping the coin opens TGMap for it.
 * Assigning or changing waypointList does not notify the adapter by itself.
 */
package com.caltelin.tabgame.listadapter

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TGMap
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.system.DrawableStorage
import com.caltelin.tabgame.system.MapFunctions
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController

import java.io.File

class QuestListItemAdapter: RecyclerView.Adapter<QuestListItemAdapter.ViewHolder>() {

  companion object {
    private val LOG_TAG = QuestListItemAdapter::class.java.name
  }

  /**
   * While the stored value is null, each read asks the current activity, and only an
   * AbstractServiceActivity supplies a location. Once a location is cached it is not refreshed
   * from the activity again. The getter may still return null, and that null is passed to
   * updateDistance.
   */
  var currentLocation: Location? = null
    get() {
      if (field == null) {
        val currentActivity = TabtourApp.getCurrentActivity()
        if (currentActivity is AbstractServiceActivity) {
          field = currentActivity.currentLocation
        }
      }
      return field
    }
  /**
   * Read once from EventPreference at construction, so a later change to the preference does not
   * reach this adapter instance.
   */
  val isGPSDisabled: Boolean
  var waypointList: ArrayList<WaypointDB>

  init {
    val pref = EventPreference.getInstance()
    isGPSDisabled = pref.isGPSDisabled
    waypointList = ArrayList()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val cardView = layoutInflater.inflate(R.layout.listitem_questlist, parent, false)
    return ViewHolder(cardView)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val waypoint = waypointList[position]
    setCoinImage(holder.coin, waypoint)
    holder.points.setText(waypoint.points.toString())
    holder.title.setText(waypoint.title)
    setTabspotText(holder.tabspot, waypoint)
    // Runs before the distance text and indicator are set, so both are computed after the waypoint
    // has been updated for the location at bind time.
    waypoint.updateDistance(currentLocation)
    setDistanceText(holder.distance, waypoint)
    setDistanceIndicator(holder.distanceIndicator, waypoint)
  }

  override fun getItemCount(): Int {
    return waypointList.size
  }

  private fun setCoinImage(coin: ImageView, waypoint: WaypointDB) {
    val imageName = DrawableStorage.getWaypointImageKey(waypoint)
    val drawableId = DrawableStorage.getWaypointDrawableId(imageName)
    // A bundled drawable is used when the id is above -1; otherwise the coin is looked up as a
    // file.
    if (drawableId > -1) {
      coin.setImageDrawable(ContextCompat.getDrawable(TabtourApp.getAppContext(), drawableId))
    } else {
      // Path is private dir + PATH_COINS + image key + ".png", built from the same key used for
      // the bundled lookup.
      val directoryPath = UtilStorage.getPrivateDir() + Constants.PATH_COINS + imageName + ".png"
      val directory = File(directoryPath)
      val imageData = ImageData(directory)
      // Glide is bound to the current activity, not to the row's own context.
      val settings = ImageToLoadSettings(TabtourApp.getCurrentActivity(), Glide.with(TabtourApp.getCurrentActivity()))
      settings.imageView = coin
      // The waypoint's fallback drawable shows while the file loads.
      settings.placeHolderRes = DrawableStorage.getWaypointFallbackDrawableId(waypoint)
      settings.height = imageData.height
      settings.width = imageData.width
      UtilGlide.loadImage(imageData, settings)
    }
  }

  private fun setTabspotText(tabspot: TextView, waypoint: WaypointDB) {
    val pref = EventPreference.getInstance()
    val event = pref.eventResponse
    val tabspotOrChallenge = EventPreference.getInstance().getCustomTaskName(tabspot.getContext(), event)
    // The task number is added only when an event exists and its showTaskNr is set; otherwise the
    // label is just the custom task name.
    val tabspotText = if (event != null && event.showTaskNr) {
      String.format(tabspot.getContext().getString(R.string.quest_tabspot), tabspotOrChallenge, waypoint.wegpunktNummer)
    } else {
      tabspotOrChallenge
    }
    tabspot.setText(tabspotText)
  }

  private fun setDistanceText(distance: TextView, waypoint: WaypointDB) {
    if (isGPSDisabled) {
      // INVISIBLE keeps the text's space in the row layout.
      distance.setVisibility(View.INVISIBLE)
    } else {
      distance.setText(waypoint.distanceFromHereAsGermanString)
    }
  }

  private fun setDistanceIndicator(indicator: ImageView, waypoint: WaypointDB) {
    // Red only when the waypoint is out of check-in range and its check-in type is none of
    // withoutGPS, withQR, withIBeacon, withAR or withPassword. Those five types show green even
    // out of range, since they do not need GPS proximity to check in.
    val imageResource = if (!MapFunctions.isInRangeForCheckin(waypoint) && waypoint.checkInType != CheckInType.withoutGPS &&
            waypoint.checkInType != CheckInType.withQR && waypoint.checkInType != CheckInType.withIBeacon &&
            waypoint.checkInType != CheckInType.withAR && waypoint.checkInType != CheckInType.withPassword) {
      R.drawable.liste_red
    } else {
      R.drawable.liste_green
    }
    indicator.setImageResource(imageResource)
  }

  /**
   * Inner class, so the click listeners read the adapter's waypointList at the row's current
   * position when tapped, not at bind time.
   */
  inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coin: ImageView = itemView.findViewById(R.id.questlist_item_icon)
    val points: TextView = itemView.findViewById(R.id.questlist_item_points)
    val title: TextView = itemView.findViewById(R.id.questlist_item_title)
    val tabspot: TextView = itemView.findViewById(R.id.questlist_item_tabspot)
    val distance: TextView = itemView.findViewById(R.id.questlist_item_distance)
    val distanceIndicator: ImageView = itemView.findViewById(R.id.questlist_item_go)

    init {
      itemView.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
          Util.singleButtonVibration(v!!.getContext())
          // getAdapterPosition() is NO_POSITION (-1) while a change is pending; such a tap is
          // ignored.
          if (getAdapterPosition() == RecyclerView.NO_POSITION) return
          // The current activity is cast to Activity, and the waypoint id is read at tap time.
          SelectWaypointController(TabtourApp.getCurrentActivity() as Activity, waypointList[getAdapterPosition()].waypointId).execute()
        }
      })
      coin.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
          Util.singleButtonVibration(v!!.getContext())
          if (getAdapterPosition() == RecyclerView.NO_POSITION) return
          val intent = Intent(v.getContext(), TGMap::class.java)
          // The waypoint id is passed as an extra so TGMap can show that waypoint.
          intent.putExtra(TGMap.PARAM_IN_WAYPOINT_ID, waypointList[getAdapterPosition()].waypointId)
          v.getContext().startActivity(intent)
        }
      })
    }
  }

}
