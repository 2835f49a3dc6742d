/*
 * Vote state; MarkerObject and MyClusterItem both default to UNKNOWN.
 */
package us.lorlania.soapstoneorange.models

enum class UserVoteType {
    UNKNOWN, UP, DOWN, NONE
}
