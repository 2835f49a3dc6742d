/*
 * Lists the user's cached soapstones in a RecyclerView, each row showing the message, its up and
 * down vote counts and a small map marking its location. The activity observes the view model's
 * soapstone list and copies each emission into one ArrayList that the adapter reads. It then
 * refreshes the adapter and toggles the empty-state label. Tapping a row starts MapsActivity with
 * that soapstone's coordinates and message. The button opens a bottom sheet, and when the sheet is
 * dismissed a callback reaches back into the activity to delete the newly rated records.
 */
package us.lorlania.soapstoneorange

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.fragments.ModalBottomSheetNewRatings
import us.lorlania.soapstoneorange.room.MyRoomViewModel
import us.lorlania.soapstoneorange.room.WordViewModelFactory

/**
 * The user's soapstones, created or rated, as Room caches them: a row each with the message, its
 * votes and a small map. A row opens the map at it; the button opens the newly rated soapstones.
 */
class LiteListDemoActivity : AppCompatActivity() {
    /**
     * Resolved on first access from this activity's ViewModelStore, so an instance already held in
     * that store is reused instead of being built by the factory.
     */
    private val roomViewModel: MyRoomViewModel by ViewModelLazy(MyRoomViewModel::class, StoreProducer(this), RoomViewModelFactoryProvider)
    /**
     * The adapter holds this same list object, so updates must mutate it in place with clear and
     * addAll; assigning a new list would leave the adapter showing stale data.
     */
    private val soapstones = ArrayList<MarkerEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lite_list)
        val mapAdapter = MapAdapter(soapstones) { soapstone -> openOnMap(soapstone) }
        val recyclerView = findViewById<RecyclerView>(R.id.lite_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mapAdapter
        // Clears a recycled row's map so a reused holder does not show the previous soapstone's
        // marker before it is bound again.
        recyclerView.setRecyclerListener(RecycleListener)
        findViewById<Button>(R.id.new_ratings_button).setOnClickListener(NewRatingsClickListener(this))
        val emptyView = findViewById<TextView>(R.id.empty_lite_list)
        // Each emission replaces the whole list, and notifyDataSetChanged rebinds every visible
        // row because no diff is computed; an empty emission makes the empty label visible.
        roomViewModel.allSoapstones.observe(this) { list ->
            soapstones.clear()
            soapstones.addAll(list)
            mapAdapter.notifyDataSetChanged()
            emptyView.visibility = if (soapstones.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun openOnMap(soapstone: MarkerEntity) {
        val i = Intent(applicationContext, MapsActivity::class.java)
        i.putExtra("lat", soapstone.latLng.latitude)
        i.putExtra("lng", soapstone.latLng.longitude)
        i.putExtra("msg", soapstone.message)
        i.putExtra("zoomTo", true)
        i.putExtra("used", true)
        startActivity(i)
    }

    /** The new-ratings sheet was dismissed: its soapstones are no longer new. */
    fun onBottomSheetNewRatingsDismiss(): Boolean {
        // Always reports true to the sheet's callback, whatever the dismissed flag was.
        roomViewModel.deleteAllNewlyRatedSoapstones()
        return true
    }

    class MapAdapter(
        private val soapstones: List<MarkerEntity>,
        private val clickListener: (MarkerEntity) -> Unit
    ) : RecyclerView.Adapter<MapAdapter.ViewHolder>() {

        /** A row with a message, a line of votes and a small map that shows one point. */
        open class ViewHolder(view: View) : RecyclerView.ViewHolder(view), OnMapReadyCallback {
            val message: TextView = view.findViewById(R.id.lite_list_message)
            val votes: TextView = view.findViewById(R.id.lite_list_votes)
            private val mapView: MapView = view.findViewById(R.id.lite_list_map)
            private var map: GoogleMap? = null
            private var latLng: LatLng? = null

            /**
             * The map is created without saved state, and getMapAsync delivers the GoogleMap
             * later, possibly after bind has already run.
             */
            init {
                mapView.onCreate(null)
                mapView.getMapAsync(this)
            }

            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap
                showLocation()
            }

            /**
             * Stores the location even if the map is not ready yet; showLocation draws nothing
             * until both map and latLng are set. If bind comes first, onMapReady draws the point;
             * otherwise bind does.
             */
            fun bind(text: String, votesText: String, location: LatLng) {
                message.text = text
                votes.text = votesText
                latLng = location
                showLocation()
            }

            private fun showLocation() {
                val googleMap = map ?: return
                val location = latLng ?: return
                // Removes the old marker before moving the camera to zoom level 15 on the new
                // point, so a rebound row shows exactly one marker.
                googleMap.clear()
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
                googleMap.addMarker(MarkerOptions().position(location))
            }

            fun clearView() {
                // Only the drawn content is cleared; latLng is kept until the next bind overwrites
                // it.
                map?.clear()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lite_list_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val soapstone = soapstones[position]
            // For example, 3 up votes and 1 down vote give "↑ 3   ↓ 1".
            holder.bind(soapstone.message, "\u2191 ${soapstone.votesUpCount}   \u2193 ${soapstone.votesDownCount}", soapstone.latLng)
            // A fresh listener on every bind, so a recycled row reports the soapstone now bound to
            // it, not the one it showed before.
            holder.itemView.setOnClickListener(ClickListener(clickListener, soapstone))
        }

        override fun getItemCount() = soapstones.size
    }
}

// Forwards a click on a list item to the adapter's listener with the bound note.
private class ClickListener(private val clickListener: (MarkerEntity) -> Unit, private val note: MarkerEntity) : View.OnClickListener {
override fun onClick(view: View?) {
clickListener(note)
}
}


private class DefaultFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
override fun invoke(): ViewModelProvider.Factory {
return activity.defaultViewModelProviderFactory
}
}


/**
 * Reads viewModelStore only when invoked, which happens when the lazy view model is first
 * resolved.
 */
private class StoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
override fun invoke(): ViewModelStore {
return activity.viewModelStore
}
}

private class NewRatingsClickListener(private val activity: LiteListDemoActivity) : View.OnClickListener {
override fun onClick(view: View?) {
// Each click creates a new sheet; its dismissal is routed through DismissCallback.
ModalBottomSheetNewRatings(DismissCallback(this))
.show(activity.supportFragmentManager, "ModalBottomSheetNewRatings")
}

/**
 * Reaches the activity through its owning click listener, ignores the dismissed flag and returns
 * the activity's result.
 */
private class DismissCallback(private val owner: NewRatingsClickListener) : (Boolean) -> Boolean {
override fun invoke(dismissed: Boolean): Boolean {
return owner.activity.onBottomSheetNewRatingsDismiss()
}
}
}

object RecycleListener : RecyclerView.RecyclerListener {
override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
(holder as LiteListDemoActivity.MapAdapter.ViewHolder).clearView()
}
}

// Builds the view model factory from a freshly created RoomApplication's repository.
object RoomViewModelFactoryProvider : () -> ViewModelProvider.Factory {
override fun invoke(): ViewModelProvider.Factory {
return WordViewModelFactory(RoomApplication().repository)
}
}
