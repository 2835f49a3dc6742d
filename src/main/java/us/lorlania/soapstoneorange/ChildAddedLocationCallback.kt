/*
 * Handles GeoFire's location lookup for one marker key and sets the given position through the
 * listener's activity only when the lookup finds nothing; cancellation is ignored.
 */
package us.lorlania.soapstoneorange

import com.firebase.geofire.GeoLocation
import com.firebase.geofire.LocationCallback
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseError

class ChildAddedLocationCallback(private val markerListener: MarkerChildEventListener,
                                 private val markerId: String,
                                 private val myLatLon: LatLng) : LocationCallback {
    override fun onLocationResult(key: String?, location: GeoLocation?) {
        // A null location means GeoFire has no entry for the key, so the position is written; an
        // existing entry is left as it is.
        if(location == null){
            markerListener.activity.setGeoFireLocation(markerId, myLatLon)
        }
    }

    override fun onCancelled(databaseError: DatabaseError?) {}
}
