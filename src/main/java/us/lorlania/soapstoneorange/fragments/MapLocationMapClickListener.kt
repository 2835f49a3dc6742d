/*
 * Singleton map click listener whose handler ignores the tapped coordinates and does nothing.
 */
package us.lorlania.soapstoneorange.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal object MapLocationMapClickListener : GoogleMap.OnMapClickListener{
    override fun onMapClick(latLng: LatLng) {
    }
}
