/*
 * Tracks which achievements the signed-in user has unlocked, using the Firebase Realtime Database
 * "achievements" node as the shared record and AchievementLists as the local cache that the list
 * screens read. Construction starts a one-time read of the "users" node so the adapter can turn
 * unlock counts into percentages. newAchievementUnlockChecker reads local stats from
 * DatabaseHelper and SharedPreference. For each threshold met, it runs a transaction that adds the
 * user id to that achievement's usersWhoUnlocked map. A successful add triggers
 * getUnlockedAchievementsFromFirebaseDatabase, which reloads every achievement's lock state and
 * unlock count and shows a toast for newly seen unlocks.
 */
package us.lorlania.soapstoneorange

import android.content.Context
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener

import us.lorlania.soapstoneorange.database.DatabaseHelper

class AchievementHandler(private val context : Context) {
    private val db = DatabaseHelper(context)
    private val sharedPreference = SharedPreference(context)
    private var auth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Kept so that a reload can detach the previous listener before attaching a new one; it is
     * null until the first reload.
     */
    private var achievementsListener: ChildEventListener? = null

    init {
        // The read is asynchronous, so this handler does not update the total in AchievementLists
        // until the read returns.
        getUserCountFromFirebaseDatabase()
    }

    fun getUnlockedAchievementsFromFirebaseDatabase() {
        val database = FirebaseDatabase.getInstance().reference

        // onChildAdded fires for every existing achievement node when attached, and later for new
        // ones. Each call therefore reloads every achievement's lock state, through a listener
        // that replaces this handler's earlier one. Changes to nodes already seen are ignored.
        achievementsListener?.let { database.child("achievements").removeEventListener(it) }
        achievementsListener = database.child("achievements")
                .addChildEventListener(object : ChildEventListener {
                    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {

                        val userId: String = getUserId()

                        //if achievement has user.id in user node, then it's unlocked
                        if (dataSnapshot.getValue(Achievements::class.java)!!.usersWhoUnlocked.containsKey(userId)) {
                            // The unlock count is the number of entries in usersWhoUnlocked, and
                            // this user's entry is included.
                            val numOfUsers = dataSnapshot.getValue(Achievements::class.java)?.usersWhoUnlocked?.size ?: 0

                            AchievementLists.unlockAchievement(dataSnapshot.key.toString())
                            AchievementLists.setNumberOfUsersWhoUnlocked(dataSnapshot.key.toString(), numOfUsers)

                            // The toast appears only once per title and user on this device; see
                            // informUser.
                            informUser(context, dataSnapshot.key!!, userId)
                        } else {
                            val numOfUsers = dataSnapshot.getValue(Achievements::class.java)?.usersWhoUnlocked?.size ?: 0

                            // Locked achievements still record how many users unlocked them.
                            AchievementLists.lockAchievement(dataSnapshot.key.toString())
                            AchievementLists.setNumberOfUsersWhoUnlocked(dataSnapshot.key.toString(), numOfUsers)

                        }
                    }
                    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                    }

                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {}

                    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {}

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
    }

    /**
     * Checks each local threshold and requests the matching unlock. A request for an achievement
     * the user already has changes nothing, because onAchievementUnlock skips ids that are already
     * present.
     */
    fun newAchievementUnlockChecker() {
        val database = FirebaseDatabase.getInstance().reference


        val userID = getUserId()

        // Initiate and Scribe depend on the number of items the user created
        val itemsCreated = db.getUserCreatedItemsCount(userID)

        when {
            // Worked cases: 3 items request Initiate only, 7 items request Initiate and Scribe,
            // and 0 items request nothing.
            1 <= itemsCreated && 4 >= itemsCreated -> database.child("achievements").child("Initiate").let { onAchievementUnlock(it) }
            itemsCreated >= 5 -> {
                database.child("achievements").child("Initiate").let { onAchievementUnlock(it) }
                database.child("achievements").child("Scribe").let { onAchievementUnlock(it) }
            }
        }

        // Critic: the user voted on at least one item
        val listOfItemsVoteDownByUser = db.getUserVotedDownItems()
        val listOfItemsVoteUpByUser = db.getUserVotedUpItems()

        // Both lists must be non-null, and a single vote in either direction is enough.
        if (listOfItemsVoteDownByUser != null && listOfItemsVoteUpByUser != null
                && (listOfItemsVoteDownByUser.size > 0 || listOfItemsVoteUpByUser.size > 0)) {
            database.child("achievements").child("Critic").let { onAchievementUnlock(it) }
        }

        // Notice Me Senpai!: the user's items received at least one vote
        val listOfItemsCreatedByUser = db.getUserCreatedItems(userID)
        var itemsCombinedVotes = 0

        // Adds votesDown and votesUp for every item the user created, and any total above zero
        // qualifies.
        for (row in listOfItemsCreatedByUser) {
            val votesDown = row.votesDown
            val votesUp = row.votesUp
            val combinedVoteSum = votesDown + votesUp
            itemsCombinedVotes += combinedVoteSum
        }

        if (itemsCombinedVotes > 0) {
            database.child("achievements").child("Notice Me Senpai!").let { onAchievementUnlock(it) }
        }

        /**
         * Magic spells get used
         * 1 to 999 apprentice and
         * 1000+ adept
         *
         * depends what is in totalMagicUsed_userId in shared preferences
         */
        val magicCount: Int? = sharedPreference.getValueInt("totalMagicUsed_$userID")
        if (magicCount != null) {
            when {
                // A count of 1000 or more requests only Adept, and a missing preference value
                // skips both.
                1 <= magicCount && 999 >= magicCount -> database.child("achievements").child("Apprentice").let { onAchievementUnlock(it) }
                magicCount >= 1000 -> database.child("achievements").child("Adept").let { onAchievementUnlock(it) }
            }
        }
    }

    /**
     * Runs as a Firebase transaction so that concurrent unlocks by different users do not
     * overwrite each other's entries in usersWhoUnlocked.
     */
    private fun onAchievementUnlock(postRef: DatabaseReference) {
        val usersId = getUserId()

        postRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val achievements = mutableData.getValue(Achievements::class.java)
                        ?: return Transaction.success(mutableData)

                // The containsKey check turns repeated unlock requests into no-ops, so the reload
                // below runs only when the id is actually added.
                if (!achievements.usersWhoUnlocked.containsKey(usersId)) {
                    // Add the user to the users who unlocked the achievement
                    achievements.usersWhoUnlocked.put(usersId, true)

                    mutableData.value = achievements

                    // Runs inside doTransaction, which can be retried, so the reload may happen
                    // more than once per unlock; each reload replaces the previous listener.
                    this@AchievementHandler.getUnlockedAchievementsFromFirebaseDatabase()
                }
                return Transaction.success(mutableData)
            }


            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                // Transaction completed
            }
        })
    }

    /**
     * Counts the children of "users" once and stores the number in AchievementLists, where
     * AchievementAdapter reads it as the denominator for rarity percentages.
     */
    private fun getUserCountFromFirebaseDatabase() {
        val database = FirebaseDatabase.getInstance().reference

        database.child("users")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val childrenCount = dataSnapshot.getChildrenCount()
                        AchievementLists.totalNumberOfUsersInFirebaseDatabase = childrenCount.toInt()
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
    }

    private fun informUser(context: Context?, title: String, userId: String) {
        // The flag key joins the title and the user id, for example "Critic_" followed by the uid,
        // so each user on a shared device gets the toast once per achievement.
        if (sharedPreference.getValueBoolien("${title}_$userId", false) != true) {
            Toast.makeText(context, "Achievement Unlocked: $title", Toast.LENGTH_SHORT).show()
            sharedPreference.save("${title}_$userId", true)
        }
    }

    private fun getUserId(): String {
        // Returns an empty string when no user is signed in.
        var uid = ""
        val fbUser = auth.currentUser
        if (fbUser != null) {
            uid = fbUser.uid
        }
        return uid
    }
}
