/*
 * Immutable record pairing a marker id with its vote type and total.
 */
package us.lorlania.soapstoneorange.models

data class UserVotedMarkersInfoObj (val markerId: String, val voteType: UserVoteType, val totalVotes: Int)
