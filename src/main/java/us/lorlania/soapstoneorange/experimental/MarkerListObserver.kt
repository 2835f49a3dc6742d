/*
 * Observes a list of marker entities and stores each emitted list in a class-level field of
 * MapsActivity, replacing the previous reference.
 */
package us.lorlania.soapstoneorange.experimental

import androidx.lifecycle.Observer
import us.lorlania.soapstoneorange.MapsActivity
import us.lorlania.soapstoneorange.entities.MarkerEntity

internal object MarkerListObserver : Observer<List<MarkerEntity>>{
    override fun onChanged(list: List<MarkerEntity>) {
        MapsActivity.markerDataList = list
    }
}
