package us.lorlania.soapstoneorange.entities

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Timestamp

/**
 * Only the creation time is optional; it defaults to null when omitted.
 */
data class MarkerEntity(
    val documentId: String,
    val creatorId: String,
    val timeStampCreationTime: Timestamp? = null,
    val latLng: LatLng,
    val message: String,
    val votesUpCount: Int,
    val votesDownCount: Int,
    val userVoteType: Int,
    val imageRotation: Float
)
