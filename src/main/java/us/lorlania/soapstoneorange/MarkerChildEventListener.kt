/*
 * Mirrors a realtime database list of soapstones into the map activity's memory and local stores.
 * On add or change, each snapshot is read as a LatLngWrapper and stored as a MyItem cluster item
 * under its key. When the signed-in user created or voted on the soapstone, it is also saved to
 * the Room view model and the notes table. Any rise in its up or down counts since a baseline copy
 * is recorded as a newly rated soapstone. The add and change handlers differ mainly in that
 * baseline: onChildAdded reads previouslySavedEntitiesMap, while onChildChanged reads
 * MapsActivity.markerDataList. Removal undoes this across the cluster manager, the selection,
 * Room, notes and geoFire.
 */
package us.lorlania.soapstoneorange

import android.util.Log

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

import us.lorlania.soapstoneorange.database.DatabaseHelper
import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity
import us.lorlania.soapstoneorange.models.UserVoteType
import us.lorlania.soapstoneorange.models.UserVotedMarkersInfoObj

/**
 * Only the notes helper is owned here; every other piece of state it reads or writes
 * (clusterItemsMap, userVotedMarkersInfoObjectList, roomViewModel, geoFire, the selection) belongs
 * to the passed activity and is shared with it.
 */
class MarkerChildEventListener(internal val activity: MapsActivity) : ChildEventListener{
    /**
     * Notes table helper: cacheNote rewrites a row on add or change, and onChildRemoved deletes
     * it.
     */
    private val notes = DatabaseHelper(activity)

    /**
     * Keeps the notes table's row for this soapstone current, for the lists and achievements.
     */
    private fun cacheNote(documentId: String, wrapper: LatLngWrapper, votesUp: Int, votesDown: Int, userVoteType: UserVoteType) {
        // Deleting before inserting keeps one row per documentId when the same soapstone arrives
        // again through a later add or change event.
        if (notes.isDuplicate(documentId)) notes.deleteNote(documentId)
        // The user's vote is stored as the enum ordinal written as text, so reordering
        // UserVoteType's constants changes what existing rows mean.
        notes.insertNote(wrapper.latitude, wrapper.longitude, wrapper.title, wrapper.description, votesUp, votesDown, userVoteType.ordinal.toString(), wrapper.creatorID, documentId)
    }

    /**
     * Each getValue call deserializes the snapshot again, and the !! throws NullPointerException
     * if the node has no value; nothing in this method catches that outside the try block below.
     */
    override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
        // This uid is matched against the voter maps, creatorID and hasVoted below.
        val uid = activity.currentUser?.uid ?: ""
        val latLng = dataSnapshot.getValue(LatLngWrapper::class.java)!!.toLatLng()
        val description = dataSnapshot.getValue(LatLngWrapper::class.java)!!.getDescription()
        val votes = dataSnapshot.getValue(LatLngWrapper::class.java)!!.getVotes()
        // If the key were null, toString would yield the text "null" instead of throwing, unlike
        // the !! used in onChildChanged.
        val documentId = dataSnapshot.key.toString()
        val creatorID = dataSnapshot.getValue(LatLngWrapper::class.java)!!.creatorID
        val hasVoted = dataSnapshot.getValue(LatLngWrapper::class.java)!!.hasVoted

        // Membership is keyed by uid, so the user's own vote comes from the voter maps, not from
        // hasVoted.
        val hasBeenVotedUp = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersUp.containsKey(uid)
        val hasBeenVotedDown = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersDown.containsKey(uid)

        // Counts come from the sizes of the voter maps, not from the votes field, which is only
        // used as the item's label. Example: 3 keys in votersUp and 1 in votersDown give votesUp 3
        // and votesDown 1.
        val votesUp = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersUp.size
        val votesDown = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersDown.size

        // Look up the marker's location in geoFire
        activity.geoFire!!.getLocation(documentId, ChildAddedLocationCallback(this, documentId, latLng))

        val userVoteType: UserVoteType
        // If the uid appears in both voter maps, UP wins because it is checked first.
        userVoteType = if (hasBeenVotedUp) {
            UserVoteType.UP
        } else if (hasBeenVotedDown) {
            UserVoteType.DOWN
        } else {
            UserVoteType.NONE
        }

        // Get if rotation saved in Soapstone or not
        val parseRotation = if (dataSnapshot.hasChild("rotation")) {
            // Without a rotation child the deserialized rotation is not used at all, and 0f is
            // taken instead.
            dataSnapshot.getValue(LatLngWrapper::class.java)!!.rotation.toFloat()
        } else {
            0f
        }

        // Parse Soapstone into a cluster item
        try {
            // The vote label is passed as text, and the item is keyed by its markerId.
            val offsetItem = MyItem(
                latLng.latitude,
                latLng.longitude,
                votes.toString(),
                description,
                documentId,
                creatorID,
                userVoteType,
                parseRotation
            )
            // put replaces any earlier item with the same id, so repeated events for one soapstone
            // leave a single cluster item.
            activity.clusterItemsMap.put(offsetItem.markerId, offsetItem)

            // Remember the user's vote on this marker if they have voted
            if (userVoteType == UserVoteType.UP || userVoteType == UserVoteType.DOWN) {
                // The cast throws ClassCastException when votes is not an Int. By then the cluster
                // item is already stored; only the vote record is skipped, and the catch below
                // logs it.
                activity.userVotedMarkersInfoObjectList.put(
                    documentId,
                    UserVotedMarkersInfoObj(
                        documentId,
                        userVoteType,
                        votes as Int
                    )
                )
            }
        } catch (e: Exception) {
            // Failures here are only logged, and the Room and notes saves below still run.
            Log.d("XYZ", "Error $documentId, $e")
        }

        // Save to the room DB when the user created or voted on this Soapstone
        if (creatorID == uid || hasVoted.containsKey(uid)) {

            // Stored counts are the voter-map sizes, and the vote is the enum ordinal.
            val entity =
                MarkerEntity(
                    documentId,
                    creatorID,
                    null,
                    latLng,
                    description,
                    votesUp,
                    votesDown,
                    userVoteType.ordinal,
                    parseRotation
                )

            // Room and notes are written for every qualifying event, whether or not a baseline
            // exists.
            activity.roomViewModel.insert(entity)
            cacheNote(documentId, dataSnapshot.getValue(LatLngWrapper::class.java)!!, votesUp, votesDown, userVoteType)
            // The baseline is this marker's entry in previouslySavedEntitiesMap. With no entry,
            // nothing is recorded as newly rated.
            val previouslySavedEntity = activity.previouslySavedEntitiesMap.get(entity.documentId)
            if (previouslySavedEntity != null) {
                // Only rises count. Example: the baseline has 2 down and the snapshot has 5, so
                // the difference is 3. A pending entry with newVotesDown 1 yields 4 and keeps its
                // newVotesUp; with no pending entry, the result is 0 up and 3 down.
                if (entity.votesDownCount > previouslySavedEntity.votesDownCount) {
                    val difference = entity.votesDownCount - previouslySavedEntity.votesDownCount
                    // Only the first pending entry for this documentId is used as the running
                    // total.
                    val list = MapsActivity.newlyRatedSoapstonesList.filter { it.documentId == entity.documentId }
                    if (list.isNotEmpty()) {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            list[0].newVotesUp,
                            list[0].newVotesDown + difference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    } else {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            0,
                            difference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    }
                }
                // Checked independently of the down count, so one event can insert twice when both
                // counts rose. The pending list does not hold the down insert above yet, so this
                // insert carries the same down increase.
                if (entity.votesUpCount > previouslySavedEntity.votesUpCount) {
                    // Example: up goes from 1 to 3, so the difference is 2.
                    val difference = entity.votesUpCount - previouslySavedEntity.votesUpCount
                    // The clamp keeps a falling down count from lowering the pending down total.
                    // Down going from 4 to 2 gives 0, not -2.
                    val downDifference = maxOf(0, entity.votesDownCount - previouslySavedEntity.votesDownCount)
                    val list = MapsActivity.newlyRatedSoapstonesList.filter { it.documentId == entity.documentId }
                    if (list.isNotEmpty()) {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            list[0].newVotesUp + difference,
                            list[0].newVotesDown + downDifference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    } else {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            difference,
                            downDifference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    }
                }
            }
        }
    }

    /**
     * Same flow as onChildAdded, except that there is no geoFire lookup and the baseline comes
     * from MapsActivity.markerDataList.
     */
    override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
        val uid = activity.currentUser?.uid ?: ""

        // A null key throws here, before anything is stored.
        val documentId: String = dataSnapshot.key!!
        val latLng = dataSnapshot.getValue(LatLngWrapper::class.java)!!.toLatLng()
        val description = dataSnapshot.getValue(LatLngWrapper::class.java)!!.description
        val votes = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votes
        val creatorID = dataSnapshot.getValue(LatLngWrapper::class.java)!!.creatorID
        val hasVoted = dataSnapshot.getValue(LatLngWrapper::class.java)!!.hasVoted

        // As on add, UP takes precedence if the uid sits in both voter maps.
        val hasBeenVotedUp = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersUp.containsKey(uid)
        val hasBeenVotedDown = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersDown.containsKey(uid)

        // Counts again come from the voter-map sizes, e.g. 4 up voters and 0 down voters give 4
        // and 0.
        val votesUp = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersUp.size
        val votesDown = dataSnapshot.getValue(LatLngWrapper::class.java)!!.votersDown.size

        // Get user vote type
        val userVoteType: UserVoteType
        userVoteType = if (hasBeenVotedUp) {
            UserVoteType.UP
        } else if (hasBeenVotedDown) {
            UserVoteType.DOWN
        } else {
            UserVoteType.NONE
        }

        // Get if rotation saved in Soapstone or not
        val parseRotation = if (dataSnapshot.hasChild("rotation")) {
            dataSnapshot.getValue(LatLngWrapper::class.java)!!.rotation.toFloat()
        } else {
            0f
        }

        // Parse Soapstone into a cluster item
        try {
            // This replaces the earlier cluster item for this key, so the label and the user's
            // vote reflect the changed data.
            val offsetItem = MyItem(
                latLng.latitude,
                latLng.longitude,
                votes.toString(),
                description,
                documentId,
                creatorID,
                userVoteType,
                parseRotation
            )
            activity.clusterItemsMap.put(offsetItem.markerId, offsetItem)

            // Remember the user's vote on this marker if they have voted
            if (userVoteType == UserVoteType.UP || userVoteType == UserVoteType.DOWN) {
                // Only the UP and DOWN cases are written; a vote withdrawn to NONE leaves any
                // earlier entry in this map untouched.
                activity.userVotedMarkersInfoObjectList.put(
                    documentId,
                    UserVotedMarkersInfoObj(
                        documentId,
                        userVoteType,
                        votes as Int
                    )
                )
            }
        } catch (e: Exception) {
            // Logged only, and the stores below are still updated.
            Log.d("XYZ", "Error $documentId, $e")
        }

        // Save to the room DB when the user created or voted on this Soapstone
        if (creatorID == uid || hasVoted.containsKey(uid)) {
            val entity =
                MarkerEntity(
                    documentId,
                    creatorID,
                    null,
                    latLng,
                    description,
                    votesUp,
                    votesDown,
                    userVoteType.ordinal,
                    parseRotation
                )

            // The baseline is the first marker in MapsActivity.markerDataList with this
            // documentId. It is read before the Room insert, and with no match nothing is recorded
            // as newly rated.
            val currentMarkerList = MapsActivity.markerDataList.filter { it.documentId == entity.documentId }
            activity.roomViewModel.insert(entity)
            cacheNote(documentId, dataSnapshot.getValue(LatLngWrapper::class.java)!!, votesUp, votesDown, userVoteType)

            if (currentMarkerList.isNotEmpty()) {
                val previouslySavedEntity = currentMarkerList[0]
                // Example: down goes from 1 to 2, so the difference is 1. It is added to a pending
                // entry's newVotesDown, or it starts a new entry with 0 up and 1 down.
                if (entity.votesDownCount > previouslySavedEntity.votesDownCount) {
                    val difference = entity.votesDownCount - previouslySavedEntity.votesDownCount
                    // Only the first pending entry for this documentId is treated as the running
                    // total.
                    val list = MapsActivity.newlyRatedSoapstonesList.filter { it.documentId == entity.documentId }
                    if (list.isNotEmpty()) {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            list[0].newVotesUp,
                            list[0].newVotesDown + difference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    } else {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            0,
                            difference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    }
                }
                // Up and down increases are handled separately; either, both or neither may
                // insert. When both insert, this one also carries the down increase, which the
                // pending list does not hold yet.
                if (entity.votesUpCount > previouslySavedEntity.votesUpCount) {
                    // Example: up goes from 5 to 6, so the difference is 1, and it is added to the
                    // pending newVotesUp or starts a new entry.
                    val difference = entity.votesUpCount - previouslySavedEntity.votesUpCount
                    // Clamped at zero, so a drop in down votes, e.g. from 3 to 1, adds nothing.
                    val downDifference = maxOf(0, entity.votesDownCount - previouslySavedEntity.votesDownCount)
                    val list = MapsActivity.newlyRatedSoapstonesList.filter { it.documentId == entity.documentId }
                    if (list.isNotEmpty()) {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            list[0].newVotesUp + difference,
                            list[0].newVotesDown + downDifference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    } else {
                        val newlyEntity = NewRatedMarkerEntity(
                            documentId,
                            creatorID,
                            null,
                            latLng,
                            description,
                            votesUp,
                            votesDown,
                            userVoteType.ordinal,
                            parseRotation,
                            difference,
                            downDifference
                        )
                        activity.roomViewModel.insertNewlyRatedSoapstone(newlyEntity)
                    }
                }
            }
        }
    }

    /**
     * Every step is inside one try whose catch discards the exception, so a failure at any step
     * silently skips all the steps after it.
     */
    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
        try{
            // The item is removed from the cluster manager and also from its algorithm when one
            // exists.
            if (activity.mClusterManager != null) {
                // The item is looked up before clusterItemsMap.remove below. A marker with no
                // cluster item has none to remove.
                activity.clusterItemsMap.get(dataSnapshot.key!!)?.let { activity.mClusterManager!!.removeItem(it) }
                // This lookup still finds the item, because the map entry is removed only
                // afterwards.
                if (activity.mClusterManager!!.algorithm != null) {
                    activity.clusterItemsMap.get(dataSnapshot.key!!)?.let { activity.mClusterManager!!.algorithm.removeItem(it) }
                }
            }

            // The map entry is dropped only after both cluster removals have used it.
            dataSnapshot.key?.let { activity.clusterItemsMap.remove(it) }
            // This is null when the removed node has no value. Then markerCreatorId is null.
            val markerFirestoreEntity = dataSnapshot.getValue(
                LatLngWrapper::class.java
            )

            val markerCreatorId = markerFirestoreEntity?.creatorID
            // With no signed-in user and no creatorID, both sides are null, and the
            // created-by-user branch is taken.
            if (markerCreatorId == activity.currentUser?.uid) {
                // For the user's own soapstone, the circles and selection are cleared whether or
                // not it was the selected marker.
                dataSnapshot.key?.let { activity.usersCreatedItems.remove(it) }
                activity.removeCircles()
                activity.currentSelectedMarker = null
                activity.invalidateOptionsMenu()
            } else {
                val markerId = dataSnapshot.key
                // For others' soapstones, the selection is cleared only when the removed marker is
                // the selected one.
                if (markerId == activity.currentSelectedMarker?.markerId) {
                    activity.removeCircles()
                    activity.currentSelectedMarker = null
                    activity.invalidateOptionsMenu()
                }
            }

            val id = dataSnapshot.key
            if (id != null) {
                // The Room row and the notes row are removed only when the snapshot has a key.
                activity.roomViewModel.deleteSoapstoneById(id)
                notes.deleteNote(id)
            }
            // The location is removed from geoFire, using the same key as the entries above.
            activity.geoFire!!.removeLocation(dataSnapshot.key)

            if (activity.mClusterManager != null) {
                // Reclustering recomputes the clusters without the removed item.
                activity.mClusterManager!!.cluster()
            }
        } catch (e: Exception){

        }

    }

    /**
     * Moves and cancellations are ignored, so a cancelled listener leaves all the state above as
     * it was.
     */
    override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}

    override fun onCancelled(databaseError: DatabaseError) {}
}
