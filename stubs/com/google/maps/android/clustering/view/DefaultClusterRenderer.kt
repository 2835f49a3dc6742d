// Stand-in for Maps SDK for Android Utility Library's DefaultClusterRenderer: puts each cluster of
// four or more items on the map as one marker in getColor's colour, and every other item as its
// own marker prepared by onBeforeClusterItemRendered.
package com.google.maps.android.clustering.view

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

/**
 * Removes every marker and adds fresh ones on each change, without animation; a cluster icon is a
 * plain 48-pixel square with its size only in the title, while the library draws the count on it.
 */
open class DefaultClusterRenderer<T : ClusterItem>(
    context: Context,
    private val map: GoogleMap,
    clusterManager: ClusterManager<T>?
) {
    private val itemMarkers = HashMap<Marker, T>()
    private val clusterMarkers = HashMap<Marker, Cluster<T>>()

    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {}

    protected open fun getColor(clusterSize: Int): Int = 0xff0099cc.toInt()

    fun getClusterItem(marker: Marker): T? = itemMarkers[marker]

    fun getCluster(marker: Marker): Cluster<T>? = clusterMarkers[marker]

    fun onClustersChanged(clusters: Set<Cluster<T>>) {
        (itemMarkers.keys + clusterMarkers.keys).forEach { it.remove() }
        itemMarkers.clear()
        clusterMarkers.clear()
        for (cluster in clusters) {
            if (cluster.size >= MIN_CLUSTER_SIZE) {
                val icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(getColor(cluster.size)) }
                val options = MarkerOptions().position(cluster.position).title(cluster.size.toString())
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                clusterMarkers[map.addMarker(options)] = cluster
            } else {
                for (item in cluster.items) {
                    val options = MarkerOptions().position(item.position)
                    onBeforeClusterItemRendered(item, options)
                    itemMarkers[map.addMarker(options)] = item
                }
            }
        }
    }

    private companion object {
        const val MIN_CLUSTER_SIZE = 4
    }
}
