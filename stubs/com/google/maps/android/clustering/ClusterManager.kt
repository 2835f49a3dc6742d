// Stand-in for Maps SDK for Android Utility Library (com.google.maps.android.clustering): holds the
// items, clusters them at the camera's zoom, has its renderer put them on the map as markers, and
// routes marker clicks to the item and cluster click listeners.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class ClusterManager<T : ClusterItem>(context: Context, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    val algorithm = NonHierarchicalDistanceBasedAlgorithm<T>()
    var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
    private var animate = true
    private var itemClickListener: OnClusterItemClickListener<T>? = null
    private var clusterClickListener: OnClusterClickListener<T>? = null

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    fun addItem(item: T?) {
        if (item != null) algorithm.addItem(item)
    }

    fun removeItem(item: T?) = algorithm.removeItem(item)

    fun clearItems() = algorithm.clearItems()

    fun setAnimation(animate: Boolean) {
        this.animate = animate
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        itemClickListener = listener
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        clusterClickListener = listener
    }

    /** Clusters at the current zoom and redraws. */
    fun cluster() = renderer.onClustersChanged(algorithm.getClusters(map.cameraPosition.zoom))

    override fun onCameraIdle() = cluster()

    override fun onMarkerClick(marker: Marker): Boolean {
        renderer.getClusterItem(marker)?.let { return itemClickListener?.onClusterItemClick(it) ?: false }
        renderer.getCluster(marker)?.let { return clusterClickListener?.onClusterClick(it) ?: false }
        return false
    }
}
