/*
 * Starts soapstone placement once the user's last location arrives. It draws a circle around that
 * location, stores it as the activity's userCircle, and checks it for a message the user already
 * made. If one exists, placement is refused and the camera moves to that message. Otherwise the
 * bottom bar switches to a confirm state, isUserPlacing is set, and the camera is held inside the
 * circle. ClusterItemClickListener reverts this bar state when a marker is tapped during
 * placement.
 */
package us.lorlania.soapstoneorange

import android.location.Location
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton

class UserLocationSuccessListener(
    private val activity: MapsActivity
) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null location leaves the map and the bar untouched.
        if (location != null) {
            // add blue circle over user location
            val circle = activity
                .mMap
                .addCircle(
                    CircleOptions()
                        .center(
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        )
                        .radius(100.0)
                        .strokeWidth(0f)
                        .fillColor(0x550000ff)
                )
            activity.circles["userCircle"] = circle
            val markerUserOwnsInCircle = activity.checkCircleHasUserCreatedMessage(circle)
            if (markerUserOwnsInCircle != null) {
                // todo: this should actually be an activity wide announcement at this point as opposed to toast
                Toast
                    .makeText(
                        activity,
                        "Cannot place, you already have a message in this zone.",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                // The camera only recentres on the existing message and keeps the current zoom;
                // the position fields are nullable, and !! throws if either is null.
                activity.mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            markerUserOwnsInCircle.position.latitude!!,
                            markerUserOwnsInCircle.position.longitude!!
                        ),
                        activity.mMap.cameraPosition.zoom
                    )
                )
                activity.removeCircles()
            } else {
                // convert bar to cancel/accept state for placing soapstones
                val bar = activity.findViewById<BottomAppBar>(R.id.bar)
                // End alignment with the check icon marks placing mode; ClusterItemClickListener
                // restores centre alignment and the add icon.
                bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                val fab = activity.findViewById<FloatingActionButton>(R.id.barFabAdd)
                fab.setImageDrawable(ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_check
                ))
                // ClusterItemClickListener reads this flag to undo placing mode when a marker is
                // tapped.
                activity.isUserPlacing = true

                // hide trashcan
                activity.hideDeleteMessage = true

                // clear the selected soapstone marker
                activity.currentSelectedMarker = null
                activity.invalidateOptionsMenu()

                // disable dragging outside of circle
                val bounds = activity.getCircleBounds(circle)
                // The camera target cannot leave the circle's bounds, and zooming out stops at
                // level 15.
                activity.mMap.setLatLngBoundsForCameraTarget(bounds)
                activity.mMap.setMinZoomPreference(15f)

                // if zoomed out more than current circle then zoom in to show it
                if (activity.mMap.cameraPosition.zoom < 15f) {
                    // Below zoom 15 the camera jumps without animation to the circle centre at
                    // zoom 18; at 15 or above the current view is kept.
                    activity
                        .mMap
                        .moveCamera(
                            CameraUpdateFactory
                                .newLatLngZoom(
                                    LatLng(circle.center.latitude, circle.center.longitude),
                                    18f
                                )
                        )
                }

                // show message to user
                Toast.makeText(activity, "Tap the map to cancel", Toast.LENGTH_LONG).show()
            }
            // This is recorded for every non-null fix, whether or not placement was refused.
            activity.lastKnowLoc = LatLng(location.latitude, location.longitude)
        }
    }
}
