/*
 * Handles the device's last known location after a soapstone marker is tapped and decides whether
 * the user may open it. It measures the distance from the user to the centre of the tapped circle.
 * It opens the info dialog directly for the owner or for a user inside the circle. A user outside
 * the circle gets a warp Snackbar, gated by a cooldown read from the stored lastWarp time.
 * WarpClickListener and the inline warp listener both write lastWarp back, and that value is what
 * the next tap's cooldown check reads.
 */
package us.lorlania.soapstoneorange

import android.location.Location
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The circle is the one ClusterItemClickListener drew around the tapped item, and distance is the
 * two-slot array that distanceBetween fills.
 */
class LocationSuccessListener(
    internal val clusterListener: ClusterItemClickListener,
    private val circle: Circle,
    private val distance: FloatArray,
    val soapStone: MyItem
) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null location does nothing at all: the drawn circle and selection stay, and
        // lastKnowLoc is not updated.
        if (location != null) {
            // Writes the distance in metres into distance[0] and the initial bearing into
            // distance[1]; only slot 0 is read, and it is compared with the circle radius.
            Location.distanceBetween(
                location.latitude,
                location.longitude, circle.center.latitude,
                circle.center.longitude,
                distance
            )
            // open view if user owns the soapstone
            if (soapStone.creatorId
                ==
                clusterListener.activity.currentUser?.uid.orEmpty()
            ) {
                // The owner gets the dialog whatever the distance.
                clusterListener.activity.showSoapstoneInfoDialog(soapStone)
                clusterListener.activity.invalidateOptionsMenu()
            } else {
                // A distance exactly equal to the radius matches neither branch, so nothing is
                // shown.
                when {
                    // if user is outside of circle
                    distance[0] > circle.radius -> {
                        clusterListener.activity.invalidateOptionsMenu()
                        val lastWarp: Long?
                        val sharedPreferenceLastWarp = clusterListener.activity.sharedPreference.getValueLong("lastWarp")
                        val nowMillis = Date().time
                        val warpCooldownMinutes = 4L
                        if (sharedPreferenceLastWarp != null) {
                            lastWarp = sharedPreferenceLastWarp
                            // toMinutes truncates, so the warp is offered only after at least 5
                            // whole minutes: 4 min 59 s gives 4, which is not greater than 4.
                            if (TimeUnit.MILLISECONDS.toMinutes(nowMillis - lastWarp) > warpCooldownMinutes) {
                                // The Snackbar is anchored to the map fragment's view, and the !!
                                // throws if no fragment with R.id.map is found.
                                val s =
                                    Snackbar
                                        .make(
                                            clusterListener
                                                .activity
                                                .supportFragmentManager
                                                .findFragmentById(R.id.map)!!
                                                .requireView(),
                                            "This message is outside your area",
                                            Snackbar.LENGTH_LONG
                                        )
                                        .setAction(
                                            "warp",
                                            WarpClickListener(this)
                                        )
                                        .setActionTextColor(ContextCompat.getColor(clusterListener.activity,
                                            R.color.colorWhiteText))
                                s.show()
                            } else {
                                // Worked example: 3 min 30 s elapsed is 210 s, so minutes = 4 - 3
                                // = 1 and the message asks the user to wait 1 minute.
                                val elapsedMillis: Long = nowMillis - lastWarp
                                val minutes =
                                    warpCooldownMinutes - TimeUnit.MILLISECONDS.toMinutes(
                                        elapsedMillis
                                    )
                                val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis)
                                // Past 240 s the minute count would read 0, so the time left until
                                // 300 s is shown in seconds instead: 270 s elapsed gives 30
                                // seconds.
                                val timeRemainingString = if (seconds > 240) {
                                    "Too far wait " + (300 - seconds) + " seconds to warp"
                                } else {
                                    "Too far wait $minutes minutes to warp"
                                }
                                val s =
                                    Snackbar
                                        .make(clusterListener
                                            .activity
                                            .supportFragmentManager
                                            .findFragmentById(R.id.map)!!
                                            .requireView(),
                                            timeRemainingString,
                                        Snackbar.LENGTH_LONG
                                    )
                                    .setAction("OK",
                                            NoOpClickListener)
                                    .setActionTextColor(ContextCompat.getColor(clusterListener.activity,
                                        R.color.colorWhiteText))
                                s.show()
                            }
                        } else {
                            // On a first warp, the inline listener opens the dialog and records
                            // lastWarp at once. It skips the camera move, sound and animation that
                            // WarpClickListener plays, and does not raise the magic counter.
                            val s =
                                Snackbar
                                    .make(
                                        clusterListener
                                            .activity
                                            .supportFragmentManager
                                            .findFragmentById(R.id.map)!!
                                            .requireView(),
                                        "This message is outside your area",
                                        Snackbar.LENGTH_LONG
                                    )
                                    .setAction(
                                        "warp",
                                        object : View.OnClickListener {
                                            override fun onClick(view: View?) {
                                                Toast
                                                    .makeText(clusterListener
                                                        .activity,
                                                        "Using warp",
                                                        Toast.LENGTH_SHORT
                                                    )
                                                    .show()
                                                clusterListener
                                                    .activity
                                                    .showSoapstoneInfoDialog(soapStone)
                                                // Saving the time here starts the cooldown that the
                                                // branch above checks on the next tap.
                                                clusterListener
                                                    .activity
                                                    .sharedPreference
                                                    .save("lastWarp", Date().time)
                                            }
                                        }
                                    )
                                    .setActionTextColor(ContextCompat.getColor(clusterListener.activity, R.color.colorWhiteText))
                            s.show()
                        }
                    }
                    // if user is inside the circle
                    distance[0] < circle.radius -> {
                        clusterListener.activity.invalidateOptionsMenu()
                        // Recolours the tapped circle to show the user is within range before the
                        // dialog opens.
                        circle.fillColor = 0x55ff6f00
                        clusterListener.activity.invalidateOptionsMenu()
                        clusterListener.activity.showSoapstoneInfoDialog(soapStone)
                    }
                }
            }
            // This is recorded for every non-null fix, whichever branch ran.
            clusterListener.activity.lastKnowLoc = LatLng(location.latitude, location.longitude)
        }
    }
}
