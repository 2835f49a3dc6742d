/*
 * Replaces MapsActivity's shared newly-rated list with each list the observed data emits.
 */
package us.lorlania.soapstoneorange

import androidx.lifecycle.Observer
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity

object NewlyRatedListObserver: Observer<List<NewRatedMarkerEntity>> {
    override fun onChanged(t: List<NewRatedMarkerEntity>) {
        MapsActivity.newlyRatedSoapstonesList = t
    }
}
