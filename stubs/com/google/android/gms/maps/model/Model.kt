// Stand-in for the Google Maps SDK's model classes (com.google.android.gms.maps.model): values,
// options and the markers and circles that the GoogleMap stand-in keeps.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

/**
 * Kept as given; the Maps SDK clamps latitude to -90..90 and wraps longitude to -180..180.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
    /**
     * Plain range test; unlike the Maps SDK, bounds crossing the 180th meridian contain nothing.
     */
    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
            point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        /**
         * No points gives NoSuchElementException here, IllegalStateException in the Maps SDK.
         */
        fun build() = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class MapStyleOptions(val json: String) {
    companion object {
        /** Throws Resources.NotFoundException when the raw resource is missing. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0); private set
    var icon: BitmapDescriptor? = null; private set
    var title: String? = null; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor?) = apply { icon = descriptor }
    fun title(text: String?) = apply { title = text }
    fun flat(flat: Boolean) = this
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position = options.position
    val title = options.title
    val icon = options.icon

    fun remove() {
        map.markers.remove(this)
    }
}

class CircleOptions {
    var center = LatLng(0.0, 0.0); private set
    var radius = 0.0; private set
    var fillColor = 0; private set

    fun center(latLng: LatLng) = apply { center = latLng }
    fun radius(metres: Double) = apply { radius = metres }
    fun strokeWidth(width: Float) = this
    fun fillColor(color: Int) = apply { fillColor = color }
}

class Circle internal constructor(private val map: GoogleMap, options: CircleOptions) {
    var center = options.center
    var radius = options.radius
    var fillColor = options.fillColor

    fun remove() {
        map.circles.remove(this)
    }
}
