/*
 * Marker click listener that only returns true, which marks every marker click as consumed so the
 * map skips its default marker behaviour.
 */
package us.lorlania.soapstoneorange.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

internal object MapLocationMarkerClickListener : GoogleMap.OnMarkerClickListener{
    public override fun onMarkerClick(marker:Marker):Boolean{
        return true
    }
}
