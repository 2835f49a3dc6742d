/*
 * Keeps one in-memory catalogue of six achievements keyed by title. Callers change an entry's
 * locked flag or unlock count by title. getUnlockedList and getLockedList then rebuild their views
 * from the map on each call.
 */
package us.lorlania.soapstoneorange

import us.lorlania.soapstoneorange.database.model.Achievement

object AchievementLists {
    /**
     * mutableMapOf keeps insertion order, so both lists come out in the order the init block adds
     * the titles.
     */
    private val achievementsMap = mutableMapOf<String, Achievement>()
    private var unlockedList = mutableListOf<Achievement>()
    private var lockedList = mutableListOf<Achievement>()
    var totalNumberOfUsersInFirebaseDatabase = 0

    init { // Add all achievements to the map
        achievementsMap["Initiate"] = Achievement(0, "Initiate",
            "Create your first Soapstone message", 1, 0)
        achievementsMap["Scribe"] = Achievement(0, "Scribe",
            "Create 5 Soapstone messages", 1, 0)
        achievementsMap["Critic"] = Achievement(0, "Critic",
            "Rate a Soapstone message", 1, 0)
        achievementsMap["Notice Me Senpai!"] = Achievement(0, "Notice Me Senpai!",
            "Receive a Soapstone rating", 1, 0)
        achievementsMap["Apprentice"] = Achievement(0, "Apprentice",
            "Cast your first spell", 1, 0)
        achievementsMap["Adept"] = Achievement(0, "Adept",
            "Use 1000 magic", 1, 0)
    }

    fun unlockAchievement(title: String) {
        // A title that is not in the map is ignored through the safe call, here and in the other
        // setters.
        achievementsMap[title]?.locked = 0
    }
    fun lockAchievement(title: String) {
        achievementsMap[title]?.locked = 1
    }

    fun setNumberOfUsersWhoUnlocked(title: String, numUsers: Int) {
        achievementsMap[title]?.numUsersWhoUnlocked = numUsers
    }

    fun getUnlockedList(): MutableList<Achievement> {
        // The same list object is reused, so a list returned earlier is cleared and refilled too.
        // Entries whose locked value is neither 0 nor 1 appear in neither list.
        unlockedList.clear()
        for ((key) in achievementsMap) { if (achievementsMap[key]?.locked == 0) { unlockedList.add(achievementsMap[key]!!) } }
        return unlockedList
    }

    fun getLockedList(): MutableList<Achievement> {
        lockedList.clear()
        for ((key) in achievementsMap) { if (achievementsMap[key]?.locked == 1) { lockedList.add(achievementsMap[key]!!) } }
        return lockedList
    }
}
