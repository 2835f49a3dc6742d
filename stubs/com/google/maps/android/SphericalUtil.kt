// Stand-in for Maps SDK for Android Utility Library's SphericalUtil: spherical geometry on the
// Earth's mean radius.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object SphericalUtil {
    private const val EARTH_RADIUS = 6371009.0

    /** The point [distance] metres from [from] in the direction [heading] (degrees clockwise from north). */
    @JvmStatic
    fun computeOffset(from: LatLng, distance: Double, heading: Double): LatLng {
        val d = distance / EARTH_RADIUS
        val h = Math.toRadians(heading)
        val lat = Math.toRadians(from.latitude)
        val lng = Math.toRadians(from.longitude)
        val toLat = asin(sin(lat) * cos(d) + cos(lat) * sin(d) * cos(h))
        val toLng = lng + atan2(sin(h) * sin(d) * cos(lat), cos(d) - sin(lat) * sin(toLat))
        return LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng))
    }
}
