// Stand-in for Maps SDK for Android Utility Library's clustering algorithm: items closer than
// 100 pixels on a 256-pixel Mercator world at the given zoom form one cluster.
package com.google.maps.android.clustering.algo

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Seeds each cluster with the first unclustered item and takes every unclustered item in a
 * span-wide square around it; the library moves items to closer clusters.
 */
class NonHierarchicalDistanceBasedAlgorithm<T : ClusterItem> {
    private val items = LinkedHashSet<T>()

    fun addItem(item: T) = items.add(item)

    fun removeItem(item: T?) = items.remove(item)

    fun clearItems() = items.clear()

    fun getClusters(zoom: Float): Set<Cluster<T>> {
        val span = 100.0 / 2.0.pow(zoom.toDouble()) / 256.0
        val left = items.toMutableList()
        val clusters = LinkedHashSet<Cluster<T>>()
        while (left.isNotEmpty()) {
            val (x, y) = point(left.first().position)
            val near = left.filter { val (px, py) = point(it.position); abs(px - x) <= span / 2 && abs(py - y) <= span / 2 }
            left.removeAll(near)
            clusters.add(StaticCluster(near.first().position, near))
        }
        return clusters
    }

    private fun point(latLng: LatLng): Pair<Double, Double> {
        val s = sin(Math.toRadians(latLng.latitude))
        return (latLng.longitude / 360 + 0.5) to (0.5 * ln((1 + s) / (1 - s)) / -(2 * Math.PI) + 0.5)
    }

    private class StaticCluster<T : ClusterItem>(private val center: LatLng, private val members: List<T>) : Cluster<T> {
        override fun getPosition() = center
        override fun getItems(): Collection<T> = members
        override fun getSize() = members.size
    }
}
