/*
 * Marker record; because every parameter has a default, Kotlin also generates a no-argument
 * constructor, and the three vote fields stay mutable.
 */
package us.lorlania.soapstoneorange.models

import com.google.firebase.firestore.GeoPoint

data class MarkerObject (val creatorId: String="", val documentId: String?=null, val location: GeoPoint=GeoPoint(0.0,1.1), val message: String="", var votesTotal: Int=0, var hasUserVoted: Boolean=false, var userVoteType: UserVoteType= UserVoteType.UNKNOWN )
