// Stand-in for the Google Maps SDK (com.google.android.gms.maps): a renderer stand-in. The map
// keeps its camera, limits, markers, circles, style and listeners, and draws nothing. A run clicks
// it through clickMap, clickMarker and clickMyLocationButton.
package com.google.android.gms.maps

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var latLngBoundsForCameraTarget: LatLngBounds? = null
        private set
    var minZoomLevel = MIN_ZOOM
        private set
    var maxZoomLevel = MAX_ZOOM
        private set
    val markers = mutableListOf<Marker>()
    val circles = mutableListOf<Circle>()
    private val main = Handler(Looper.getMainLooper())

    private var cameraIdleListener: OnCameraIdleListener? = null
    private var cameraMoveListener: OnCameraMoveListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var myLocationButtonClickListener: OnMyLocationButtonClickListener? = null
    private var myLocationClickListener: OnMyLocationClickListener? = null

    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnCameraMoveListener { fun onCameraMove() }
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnMyLocationButtonClickListener { fun onMyLocationButtonClick(): Boolean }
    fun interface OnMyLocationClickListener { fun onMyLocationClick(location: Location) }

    class UiSettings internal constructor() {
        var isMapToolbarEnabled = true
    }

    /** The camera moves at once; the move and idle listeners hear it as after an animation. */
    fun moveCamera(update: CameraUpdate) {
        val next = update.apply(cameraPosition)
        var target = next.target
        latLngBoundsForCameraTarget?.let { b ->
            target = LatLng(
                target.latitude.coerceIn(b.southwest.latitude, b.northeast.latitude),
                target.longitude.coerceIn(b.southwest.longitude, b.northeast.longitude)
            )
        }
        cameraPosition = CameraPosition(target, next.zoom.coerceIn(minZoomLevel, maxZoomLevel))
        cameraMoveListener?.onCameraMove()
        cameraIdleListener?.onCameraIdle()
    }

    /** The camera arrives when the animation ends, ANIMATION_MS later. */
    fun animateCamera(update: CameraUpdate) {
        main.postDelayed({ moveCamera(update) }, ANIMATION_MS)
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markers.add(it) }

    fun addCircle(options: CircleOptions): Circle = Circle(this, options).also { circles.add(it) }

    fun clear() {
        markers.clear()
        circles.clear()
    }

    /** Nothing is drawn, so a style only has to be readable. */
    fun setMapStyle(style: MapStyleOptions?): Boolean = style != null

    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        latLngBoundsForCameraTarget = bounds
        if (bounds != null && !bounds.contains(cameraPosition.target)) moveCamera(CameraUpdateFactory.newLatLng(cameraPosition.target))
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoomLevel = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        if (cameraPosition.zoom < minZoomLevel) moveCamera(CameraUpdateFactory.zoomTo(minZoomLevel))
    }

    fun resetMinMaxZoomPreference() {
        minZoomLevel = MIN_ZOOM
        maxZoomLevel = MAX_ZOOM
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }
    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) { cameraMoveListener = listener }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener?) { myLocationButtonClickListener = listener }
    fun setOnMyLocationClickListener(listener: OnMyLocationClickListener?) { myLocationClickListener = listener }

    /** A user's tap on the map where no marker is. */
    fun clickMap(point: LatLng) = mapClickListener?.onMapClick(point)

    /** A user's tap on a marker; without a listener (or when it returns false) the camera centres on it. */
    fun clickMarker(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) != true) moveCamera(CameraUpdateFactory.newLatLng(marker.position))
    }

    /** A user's tap on the my-location button; unless the listener consumes it, the camera goes to the location. */
    fun clickMyLocationButton(location: Location) {
        if (isMyLocationEnabled && myLocationButtonClickListener?.onMyLocationButtonClick() != true) {
            moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        }
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
        const val ANIMATION_MS = 300L
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom) }

    @JvmStatic
    fun zoomIn() = CameraUpdate { CameraPosition(it.target, it.zoom + 1) }

    @JvmStatic
    fun zoomOut() = CameraUpdate { CameraPosition(it.target, it.zoom - 1) }
}
