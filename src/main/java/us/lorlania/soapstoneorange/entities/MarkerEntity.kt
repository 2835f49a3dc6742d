/*
 * Room row in soapstone_table caching one map marker: its message, position, creator, up and down
 * vote tallies, the current user's vote type and an image rotation.
 */
package us.lorlania.soapstoneorange.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.Timestamp

/**
 * documentId is the primary key, so each document is stored at most once here; only the creation
 * timestamp may be null.
 */
@Entity(tableName = "soapstone_table")
data class MarkerEntity(
    @PrimaryKey @ColumnInfo(name = "document_id") val documentId: String,
    @ColumnInfo(name = "creator_id") val creatorId: String,
    @ColumnInfo(name = "time_stamp_creation_time") val timeStampCreationTime: Timestamp? = null,
    @ColumnInfo(name = "lat_lng") val latLng: LatLng,
    @ColumnInfo(name = "message") val message: String,
    @ColumnInfo(name = "votes_up_count") val votesUpCount: Int,
    @ColumnInfo(name = "votes_down_count") val votesDownCount: Int,
    @ColumnInfo(name = "user_vote_type") val userVoteType: Int,
    @ColumnInfo(name = "image_rotation") val imageRotation: Float
)
