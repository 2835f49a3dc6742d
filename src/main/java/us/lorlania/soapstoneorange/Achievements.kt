/*
 * Holds a description and a map of user keys to flags.
 */
package us.lorlania.soapstoneorange

data class Achievements (
    var description: String = "",
    var usersWhoUnlocked: MutableMap<String, Boolean> = HashMap()) {
}
