/*
 * Shows a bottom sheet with one lite-map row per newly rated soapstone. onViewCreated builds the
 * adapter over a list it owns, then observes the activity-scoped view model. Each emission
 * replaces that list's contents, refreshes every row and shows the empty text when nothing is
 * left. Closing the sheet calls onDismissListener with true.
 */
package us.lorlania.soapstoneorange.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import us.lorlania.soapstoneorange.LiteListDemoActivity
import us.lorlania.soapstoneorange.R
import us.lorlania.soapstoneorange.RoomViewModelFactoryProvider
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity
import us.lorlania.soapstoneorange.room.MyRoomViewModel

/**
 * Lists the soapstones that gained votes since they were cached, with the new up and down votes.
 * onDismissListener hears when the sheet closes.
 */
class ModalBottomSheetNewRatings(private val onDismissListener: (Boolean) -> Boolean) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_new_ratings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter keeps this same list object, so the observer must change it in place rather
        // than assign a new one.
        val soapstones = ArrayList<NewRatedMarkerEntity>()
        val mapAdapter = MapAdapter(soapstones)
        val recyclerView = view.findViewById<RecyclerView>(R.id.new_ratings_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mapAdapter
        recyclerView.setRecyclerListener(ModalBottomSheetRecycleListener)
        val emptyView = view.findViewById<TextView>(R.id.empty_new_ratings)
        // Scoped to the activity, so the sheet gets the same instance as other lookups made with
        // that activity.
        val viewModel = ViewModelProvider(requireActivity(), RoomViewModelFactoryProvider()).get(MyRoomViewModel::class.java)
        // Bound to the view's lifecycle, so updates stop when the sheet's view is destroyed.
        viewModel.allNewlyRatedSoapstones.observe(viewLifecycleOwner) { list ->
            soapstones.clear()
            soapstones.addAll(list)
            // Every row is rebound, since the whole list may have changed.
            mapAdapter.notifyDataSetChanged()
            emptyView.visibility = if (soapstones.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener(true)
    }

    class MapAdapter(private val soapstones: List<NewRatedMarkerEntity>) : RecyclerView.Adapter<MapAdapter.ViewHolder>() {

        /** A row whose map ignores taps. */
        class ViewHolder(view: View) : LiteListDemoActivity.MapAdapter.ViewHolder(view) {
            /**
             * Tap listeners are set on each row's map as soon as it is ready, before the base
             * class finishes its setup.
             */
            override fun onMapReady(googleMap: GoogleMap) {
                googleMap.setOnMapClickListener(MapLocationMapClickListener)
                googleMap.setOnMarkerClickListener(MapLocationMarkerClickListener)
                super.onMapReady(googleMap)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lite_list_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val soapstone = soapstones[position]
            // With 3 new up votes and 1 new down vote, the second text reads +3, the up mark,
            // three spaces, +1 and the down mark.
            holder.bind(soapstone.message, "+${soapstone.newVotesUp} \u2191   +${soapstone.newVotesDown} \u2193", soapstone.latLng)
        }

        override fun getItemCount() = soapstones.size
    }
}
