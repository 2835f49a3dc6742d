// Stand-in for GeoFire (com.firebase.geofire): locations kept as {"l": [lat, lng]} under the
// given DatabaseReference, and queries that report the keys within a great-circle radius.
package com.firebase.geofire

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * No range check here; GeoFire's GeoLocation throws IllegalArgumentException for a latitude
 * outside -90..90 or a longitude outside -180..180.
 */
data class GeoLocation(@JvmField val latitude: Double, @JvmField val longitude: Double) {
    /** Great-circle distance in kilometres. */
    internal fun distanceKm(other: GeoLocation): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLng = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2).pow(2) +
                cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0088 * asin(sqrt(a))
    }

    internal companion object {
        fun of(node: Any?): GeoLocation? {
            val l = (node as? Map<*, *>)?.get("l") as? List<*> ?: return null
            return GeoLocation((l[0] as Number).toDouble(), (l[1] as Number).toDouble())
        }
    }
}

interface LocationCallback {
    fun onLocationResult(key: String?, location: GeoLocation?)
    fun onCancelled(databaseError: DatabaseError?)
}

interface GeoQueryEventListener {
    fun onKeyEntered(key: String, location: GeoLocation)
    fun onKeyExited(key: String)
    fun onKeyMoved(key: String, location: GeoLocation)
    fun onGeoQueryReady()
    fun onGeoQueryError(error: DatabaseError)
}

class GeoFire(private val databaseReference: DatabaseReference) {
    fun setLocation(key: String, location: GeoLocation) {
        // Only "l" is written; GeoFire also stores the location's geohash as "g" and uses it as
        // the node's priority.
        databaseReference.child(key).setValue(mapOf("l" to listOf(location.latitude, location.longitude)))
    }

    fun removeLocation(key: String?) {
        if (key != null) databaseReference.child(key).removeValue()
    }

    fun getLocation(key: String, callback: LocationCallback) {
        databaseReference.child(key).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = callback.onLocationResult(key, GeoLocation.of(snapshot.value))
            override fun onCancelled(error: DatabaseError) = callback.onCancelled(error)
        })
    }

    fun queryAtLocation(center: GeoLocation, radius: Double) = GeoQuery(databaseReference, center, radius)
}

/** Keys enter and exit as locations, the center or the radius (in km) change. */
class GeoQuery internal constructor(
    private val reference: DatabaseReference,
    center: GeoLocation,
    radius: Double
) {
    private val listeners = mutableListOf<GeoQueryEventListener>()
    private var locations = mapOf<String, GeoLocation>()
    private var inside = mapOf<String, GeoLocation>()
    private var loaded = false

    var center: GeoLocation = center
        set(value) {
            field = value
            if (loaded) update(true)
        }

    var radius: Double = radius
        set(value) {
            field = value
            if (loaded) update(true)
        }

    private val dataListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            locations = (snapshot.value as? Map<*, *>).orEmpty()
                .mapNotNull { (k, v) -> GeoLocation.of(v)?.let { k.toString() to it } }.toMap()
            val first = !loaded
            loaded = true
            update(first)
        }

        override fun onCancelled(error: DatabaseError) = listeners.toList().forEach { it.onGeoQueryError(error) }
    }

    fun addGeoQueryEventListener(listener: GeoQueryEventListener) {
        // A listener added twice is kept twice here and hears each event twice; GeoFire's GeoQuery
        // throws IllegalArgumentException instead.
        listeners.add(listener)
        if (listeners.size == 1) {
            reference.addValueEventListener(dataListener)
        } else if (loaded) {
            inside.forEach { (k, v) -> listener.onKeyEntered(k, v) }
            listener.onGeoQueryReady()
        }
    }

    fun removeAllListeners() {
        listeners.clear()
        reference.removeEventListener(dataListener)
        loaded = false
        inside = emptyMap()
    }

    private fun update(ready: Boolean) {
        val now = locations.filterValues { center.distanceKm(it) <= radius }
        val before = inside
        inside = now
        for ((k, v) in now) {
            val old = before[k]
            if (old == null) listeners.toList().forEach { it.onKeyEntered(k, v) }
            else if (old != v) listeners.toList().forEach { it.onKeyMoved(k, v) }
        }
        for (k in before.keys - now.keys) listeners.toList().forEach { it.onKeyExited(k) }
        if (ready) listeners.toList().forEach { it.onGeoQueryReady() }
    }
}
