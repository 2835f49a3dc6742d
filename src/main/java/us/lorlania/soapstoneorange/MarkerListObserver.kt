package us.lorlania.soapstoneorange

import androidx.lifecycle.Observer
import us.lorlania.soapstoneorange.entities.MarkerEntity

/**
 * Singleton observer that replaces the whole shared MapsActivity marker list with each emitted
 * list.
 */
object MarkerListObserver : Observer<List<MarkerEntity>> {
    override fun onChanged(t: List<MarkerEntity>) {
        // todo: look into replacing set markers data with using this
        MapsActivity.markerDataList = t
    }
}
