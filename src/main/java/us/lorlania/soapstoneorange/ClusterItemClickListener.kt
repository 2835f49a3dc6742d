/*
 * Reacts to a tap on a clustered soapstone marker by selecting it, drawing a 100 m circle around
 * it, and asking the fused location client for the last location. LocationSuccessListener then
 * uses that location to decide whether the message opens. Any placement mode is cancelled first,
 * and the delete option is hidden unless the current user created the item.
 */
package us.lorlania.soapstoneorange

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.ClusterManager

class ClusterItemClickListener(
    internal val activity: MapsActivity,
) : ClusterManager.OnClusterItemClickListener<MyItem> {
    override fun onClusterItemClick(item: MyItem): Boolean {
        activity.removeCircles()
        activity.currentSelectedMarker = item
        // Undoes the placing state set by UserLocationSuccessListener by moving the FAB back to
        // the centre with the add icon.
        if (activity.isUserPlacing) {
            val bar = activity.findViewById<BottomAppBar>(R.id.bar)
            bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
            val fab = activity.findViewById<FloatingActionButton>(R.id.barFabAdd)
            fab.setImageDrawable(ContextCompat.getDrawable(
                activity,
                R.drawable.ic_add
            ))
            activity.isUserPlacing = false
        }

        activity.hideDeleteMessage = !(item.creatorId
                ==
                activity.currentUser?.uid.orEmpty())

        val circle = activity
            .mMap
            .addCircle(
                CircleOptions()
                    .center(item.position)
                    .radius(100.0)
                    .strokeWidth(0f)
                    .fillColor(0x550000ff)
            )
        // The circle is keyed by the item's marker id, and a null markerId throws here.
        activity.circles[item.markerId!!] = circle
        val distance: FloatArray = FloatArray(2)
        // todo: prevent going through onMapClick again after this
        if (
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Without fine-location permission no listener is added, so the circle is drawn but no
            // dialog opens.
            activity
                .fusedLocationClient
                .lastLocation
                .addOnSuccessListener(
                    LocationSuccessListener(this,
                                circle,
                                distance,
                                item)
                )
        }
        // Returning true consumes the tap, so the cluster library skips its default marker
        // handling.
        return true
    }
}
