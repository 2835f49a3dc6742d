package us.lorlania.soapstoneorange.entities

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Timestamp

/**
 * Same fields as MarkerEntity, plus newVotesUp and newVotesDown held separately from the counts.
 */
data class NewRatedMarkerEntity(
    val documentId: String,
    val creatorId: String,
    val timeStampCreationTime: Timestamp? = null,
    val latLng: LatLng,
    val message: String,
    val votesUpCount: Int,
    val votesDownCount: Int,
    val userVoteType: Int,
    val imageRotation: Float,
    val newVotesUp: Int,
    val newVotesDown: Int
)
