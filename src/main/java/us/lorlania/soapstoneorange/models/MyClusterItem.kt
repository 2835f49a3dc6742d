/*
 * Holds one marker for the clustering library: position, title and snippet answer the ClusterItem
 * getters, while message, vote total, marker id, creator id and vote type travel alongside. Values
 * come from the primary constructor or from the member function MyClusterItem, which overwrites
 * all of them in place; outside code can read but not assign them.
 */
package us.lorlania.soapstoneorange.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MyClusterItem : ClusterItem {
    private var position: LatLng
    private var title: String
    private var snippet: String

    var message: String
        private set
    var votesTotal: Int
        private set
    var markerId: String
        private set
    private var creatorId: String
    var userVoteType: UserVoteType
        private set

    constructor(
        lat: Double,
        lng: Double,
        title: String,
        snippet: String,
        message: String,
        votesTotal: Int,
        markerId: String,
        creatorId: String,
        userVoteType: UserVoteType
    ) {
        position = LatLng(lat, lng)
        this.title = title
        this.snippet = snippet
        this.message = message
        this.votesTotal = votesTotal
        this.markerId = markerId
        this.creatorId = creatorId
        this.userVoteType = userVoteType
    }

    /**
     * Empty item at latitude and longitude 0.0, with blank strings, zero votes and UNKNOWN vote
     * type.
     */
    constructor() : this(0.0, 0.0, "", "", "", 0, "", "", UserVoteType.UNKNOWN)

    /**
     * An ordinary method, not a constructor, although it shares the class name; calling it on an
     * existing instance replaces all nine values.
     */
    fun MyClusterItem(
        lat: Double,
        lng: Double,
        title: String,
        snippet: String,
        message: String,
        votesTotal: Int,
        markerId: String,
        creatorId: String,
        userVoteType: UserVoteType
    ) {
        position = LatLng(lat, lng)
        this.title = title
        this.snippet = snippet
        this.markerId = markerId
        this.creatorId = creatorId
        this.votesTotal = votesTotal
        this.message = message
        this.userVoteType = userVoteType
    }

    override fun getPosition(): LatLng {
        return position
    }

    override fun getTitle(): String {
        return title
    }

    override fun getSnippet(): String {
        return snippet
    }

    /**
     * Read-only view of the private creatorId field and the only way to read it from outside.
     */
    val creatorID: String
        get() = this.creatorId

}
