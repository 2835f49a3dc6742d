/*
 * Robolectric tests cover the message-composing screen, the user's soapstone lists, the
 * new-ratings sheet and achievements, all against the server data that AppHost holds. Each test
 * seeds markers through the database reference, starts activities through AppHost and calls
 * AppHost.settle() after each action so that pending work runs. It then checks views, started
 * intents and what AppHost.read returns. The helper signedInWithSoapstones signs a user in, writes
 * one soapstone of theirs and one of another creator that they rated up, and only then opens the
 * map. Later database writes therefore reach a map that already holds both markers.
 */
package us.lorlania.soapstoneorange

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import us.lorlania.soapstoneorange.database.DatabaseHelper
import us.lorlania.soapstoneorange.database.model.Achievement
import us.lorlania.soapstoneorange.fragments.ModalBottomSheetNewRatings

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1400dp")
@RunWith(RobolectricTestRunner::class)
class ListsAndAchievementsTest {
    /**
     * near and other sit 0.0005 degrees from here on opposite sides in both latitude and
     * longitude.
     */
    private val here = LatLng(45.52, -122.67)
    private val near = LatLng(45.5205, -122.6705)
    private val other = LatLng(45.5195, -122.6695)
    /**
     * A getter, so the root reference is fetched on every access instead of once when the test
     * object is built.
     */
    private val database get() = FirebaseDatabase.getInstance().reference

    @Before
    fun setUp() {
        // Clears the server data so that each test starts with no markers, then places the device
        // at here.
        AppHost.resetServer()
        AppHost.device(here.latitude, here.longitude)
    }

    /**
     * A given upVoter gets votes = 1 and an entry in both votersUp and hasVoted, the same fields
     * that an Appraise click writes in MapScreenTest. Without one, votes is 0 and both maps stay
     * empty.
     */
    private fun put(id: String, at: LatLng, creator: String, message: String, upVoter: String? = null) {
        val wrapper = LatLngWrapper(at, "Soapstone", message, creator, if (upVoter == null) 0 else 1, null)
        if (upVoter != null) {
            wrapper.votersUp[upVoter] = true
            wrapper.hasVoted[upVoter] = true
        }
        database.child("markers").child(id).setValue(wrapper)
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, which is why the class asks
     * for a tall screen.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Fails unless the last started activity is of the given type, then starts that type with the
     * same intent so it receives the extras.
     */
    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return AppHost.start(type, intent).get()
    }

    /** The user's own soapstone, and one of another's that the user rated up; the map caches both. */
    private fun signedInWithSoapstones(): Pair<String, MapsActivity> {
        // Markers are written before the map starts so the map loads them as existing data rather
        // than as new ratings.
        val uid = FirebaseAuth.getInstance().signInWithEmail("ann@example.com").uid
        put("mine", near, uid, "Praise the Sun! ")
        put("rated", other, "someone", "Try Rolling", upVoter = uid)
        return uid to AppHost.start(MapsActivity::class.java).get()
    }

    @Test
    fun messageScreenBuildsAMessageAndTheMapWritesItOnce() {
        val uid = FirebaseAuth.getInstance().signInWithEmail("ann@example.com").uid
        val intent = Intent(AppHost.app, MessageActivity::class.java).putExtra("lat", near.latitude).putExtra("lng", near.longitude)
        val activity = AppHost.start(MessageActivity::class.java, intent).get()
        assertEquals("Enemy ahead", activity.findViewById<TextView>(R.id.textViewMessage).text.toString())
        activity.findViewById<Spinner>(R.id.spinner).setSelection(4)
        AppHost.settle()
        assertEquals("Imminent Enemy...", activity.findViewById<TextView>(R.id.textViewMessage).text.toString())
        activity.findViewById<View>(R.id.chipCustom).performClick()
        activity.findViewById<TextInputEditText>(R.id.etCustom1).setText("Bonfire")
        AppHost.settle()
        assertEquals("Imminent Bonfire...", activity.findViewById<TextView>(R.id.textViewMessage).text.toString())
        activity.findViewById<Spinner>(R.id.spinnerConjuction).setSelection(1)
        AppHost.settle()
        assertEquals("and then Enemy ahead", activity.findViewById<TextView>(R.id.textViewMessage2nd).text.toString())
        activity.findViewById<Spinner>(R.id.spinnerConjuction).setSelection(0)
        AppHost.settle()
        assertEquals("", activity.findViewById<TextView>(R.id.textViewMessage2nd).text.toString())

        // The fab only shows a snackbar; its action starts the map, and the msg extra carries the
        // composed text with a trailing space added.
        activity.findViewById<View>(R.id.fab).performClick()
        AppHost.settle()
        AppHost.snackbar(activity)!!.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("Imminent Bonfire... ", started.getStringExtra("msg"))
        assertEquals(near.latitude, started.getDoubleExtra("lat", 0.0), 0.0)
        // used = false is what makes the map write the message. Rows opened from lists pass true,
        // and the map then adds nothing.
        assertFalse(started.getBooleanExtra("used", true))

        val map = AppHost.start(MapsActivity::class.java, started).get()
        // A second onMapReady call after start; the single stored marker shows that the message is
        // not written twice.
        map.onMapReady(map.mMap)
        AppHost.settle()
        val markers = AppHost.read("markers") as Map<*, *>
        assertEquals(1, markers.size)
        assertEquals(uid, (markers.values.single() as Map<*, *>)["creatorID"])
        assertEquals(near, map.mMap.cameraPosition.target)
    }

    @Test
    fun messageScreenKeepsItsWordsThroughARotation() {
        // Selections for the first word, the conjunction and the second phrase must still show in
        // both text lines after the activity is recreated.
        val controller = AppHost.start(MessageActivity::class.java)
        controller.get().findViewById<Spinner>(R.id.spinner2).setSelection(5)
        controller.get().findViewById<Spinner>(R.id.spinnerConjuction).setSelection(2)
        controller.get().findViewById<Spinner>(R.id.spinnerMsg2).setSelection(7)
        AppHost.settle()
        AppHost.recreating { controller.recreate() }
        AppHost.settle()
        assertEquals("Sniper ahead", controller.get().findViewById<TextView>(R.id.textViewMessage).text.toString())
        assertEquals("but Giant ahead", controller.get().findViewById<TextView>(R.id.textViewMessage2nd).text.toString())
    }

    @Test
    fun mySoapstonesListAndTheNewRatingsSheet() {
        val (uid, map) = signedInWithSoapstones()
        // Written after the map has cached the markers, so it arrives as a new up vote on the
        // user's own soapstone.
        database.child("markers/mine/votersUp/someone").setValue(true)
        AppHost.settle()

        shadowOf(map).clickMenuItem(R.id.app_bar_list)
        val intent = shadowOf(map).nextStartedActivity
        assertEquals(uid, intent.getStringExtra("uid"))
        val list = AppHost.start(LiteListDemoActivity::class.java, intent).get()
        val rows = list.findViewById<RecyclerView>(R.id.lite_list)
        // Compared as a set because the list holds both the user's own and their rated-up
        // soapstones in no asserted order.
        assertEquals(setOf("Praise the Sun! ", "Try Rolling"), texts(rows, R.id.lite_list_message).toSet())

        list.findViewById<View>(R.id.new_ratings_button).performClick()
        AppHost.settle()
        val sheet = list.supportFragmentManager.fragments.filterIsInstance<ModalBottomSheetNewRatings>().single()
        val newRows = sheet.requireView().findViewById<RecyclerView>(R.id.new_ratings_list)
        // Only the user's own soapstone has a new rating, so the sheet shows one row with one new
        // up vote and no down votes.
        assertEquals(listOf("Praise the Sun! "), texts(newRows, R.id.lite_list_message))
        assertEquals(listOf("+1 \u2191   +0 \u2193"), texts(newRows, R.id.lite_list_votes))
        sheet.dismiss()
        AppHost.settle()
        // Dismissing the sheet empties the shared list of newly rated soapstones.
        assertTrue(MapsActivity.newlyRatedSoapstonesList.isEmpty())

        rows.getChildAt(texts(rows, R.id.lite_list_message).indexOf("Try Rolling")).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(other.latitude, open.getDoubleExtra("lat", 0.0), 0.0)
        // A row from the list opens the map at that soapstone with used = true, so nothing new is
        // written.
        assertTrue(open.getBooleanExtra("used", false))
    }

    @Test
    fun newRatingsCountOnlyIncreases() {
        signedInWithSoapstones()
        database.child("markers/mine/votersDown/someone").setValue(true)
        AppHost.settle()
        database.child("markers/mine/votersDown/someone").removeValue()
        AppHost.settle()
        val entity = MapsActivity.newlyRatedSoapstonesList.single()
        assertEquals(0, entity.newVotesUp)
        assertEquals(1, entity.newVotesDown)
    }

    @Test
    fun oneChangeThatRaisesBothCountsKeepsBoth() {
        signedInWithSoapstones()
        database.child("markers/mine/votersUp/bob").setValue(true)
        AppHost.settle()
        // Rewrites the whole marker in one setValue, so one change adds an up voter and a down
        // voter at once.
        fun rateBoth(up: String, down: String) {
            val mine = AppHost.read("markers/mine") as Map<*, *>
            database.child("markers/mine").setValue(mine + mapOf(
                "votersUp" to (mine["votersUp"] as Map<*, *>) + (up to true),
                "votersDown" to ((mine["votersDown"] as Map<*, *>?) ?: emptyMap<String, Boolean>()) + (down to true)))
            AppHost.settle()
        }
        // The pending new up and down counts of the only newly rated soapstone.
        fun pending() = MapsActivity.newlyRatedSoapstonesList.single().let { it.newVotesUp to it.newVotesDown }
        rateBoth("carl", "dave")
        assertEquals(2 to 1, pending())

        // The same while the app is closed: the next start counts both.
        FirebaseDatabase.getInstance().registrations.onEach { it.active = false }.clear()
        rateBoth("erin", "fay")
        AppHost.start(MapsActivity::class.java)
        // The restart compares the stored voters with what was seen before and adds one more of
        // each: 2+1 up and 1+1 down.
        assertEquals(3 to 2, pending())
    }

    @Test
    fun notesListTabsIntroAndRowToMap() {
        val (uid, _) = signedInWithSoapstones()
        val intent = Intent(AppHost.app, ListActivity::class.java).putExtra("uid", uid)
        val list = AppHost.start(ListActivity::class.java, intent).get()
        assertEquals("Update!", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Praise the Sun! "), texts(rows, R.id.note))

        list.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_upvoted
        AppHost.settle()
        assertEquals(listOf("Try Rolling"), texts(rows, R.id.note))
        // Rated soapstones of other users hide the votes view in their rows.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.votes).visibility)
        list.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_downvoted
        AppHost.settle()
        assertEquals(0, rows.childCount)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_notes_view).visibility)

        list.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        AppHost.settle()
        rows.getChildAt(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertTrue(open.getBooleanExtra("used", false))
        val map = AppHost.start(MapsActivity::class.java, open).get()
        assertEquals(near, map.mMap.cameraPosition.target)
        // Still two markers, the two from setup: the map opened with used = true and wrote
        // nothing.
        assertEquals(2, (AppHost.read("markers") as Map<*, *>).size)

        // Reset first so that a second start that shows no dialog proves the intro appears only
        // once.
        ShadowDialog.reset()
        AppHost.start(ListActivity::class.java, intent)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun emptyNotesShowTheEmptyView() {
        // A uid that owns no notes, so the list has no rows.
        val list = AppHost.start(ListActivity::class.java, Intent(AppHost.app, ListActivity::class.java).putExtra("uid", "nobody")).get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_notes_view).visibility)
    }

    @Test
    fun achievementsUnlockThroughTheDrawer() {
        val (uid, map) = signedInWithSoapstones()
        database.child("markers/mine/votersUp/someone").setValue(true)
        AppHost.settle()
        // Magic use is stored per user, under a key with the uid as suffix.
        map.sharedPreference.save("totalMagicUsed_$uid", 100)

        // The home button opens the bottom drawer fragment.
        shadowOf(map).clickMenuItem(android.R.id.home)
        AppHost.settle()
        val drawer = map.supportFragmentManager.fragments.filterIsInstance<BottomNavigationDrawerFragment>().single()
        drawer.requireView().findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.sheet_achievements, 0)
        AppHost.settle()
        val unlocked = setOf("Initiate", "Critic", "Notice Me Senpai!", "Apprentice")
        for (title in unlocked) assertEquals(mapOf(uid to true), (AppHost.read("achievements/$title") as Map<*, *>)["usersWhoUnlocked"])
        // Scribe stays locked because the user has no stored notes.
        assertNull((AppHost.read("achievements/Scribe") as Map<*, *>)["usersWhoUnlocked"])
        assertTrue(ShadowToast.showedToast("Achievement Unlocked: Initiate"))

        // The same menu action also starts the achievement list.
        val list = next(map, AchievementListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view_achievements)
        assertEquals(unlocked, texts(rows, R.id.result_title).toSet())
        val critic = texts(rows, R.id.result_title).indexOf("Critic")
        assertEquals("Rare", texts(rows, R.id.result_rarity_color)[critic])
        assertEquals("100% of users unlocked", texts(rows, R.id.result_rarity)[critic])
        list.findViewById<BottomNavigationView>(R.id.nav_view_achievements).selectedItemId = R.id.navigation_locked
        AppHost.settle()
        // The locked tab shows the two titles that were not unlocked.
        assertEquals(setOf("Scribe", "Adept"), texts(rows, R.id.result_title).toSet())

        val toasts = ShadowToast.shownToastCount()
        // A second check of the unlocked achievements must show no further toasts for titles
        // already unlocked.
        AchievementHandler(map).getUnlockedAchievementsFromFirebaseDatabase()
        AppHost.settle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun scribeAndAdeptThresholds() {
        val uid = FirebaseAuth.getInstance().signInWithEmail("ann@example.com").uid
        val notes = DatabaseHelper(AppHost.app)
        (1..5).forEach { notes.insertNote(45.0, -122.0, "Soapstone", "Hi", 0, 0, "3", uid, "m$it") }
        SharedPreference(AppHost.app).save("totalMagicUsed_$uid", 1000)
        AchievementHandler(AppHost.app).newAchievementUnlockChecker()
        AppHost.settle()
        for (title in listOf("Initiate", "Scribe", "Adept")) assertEquals(mapOf(uid to true), (AppHost.read("achievements/$title") as Map<*, *>)["usersWhoUnlocked"])
        for (title in listOf("Apprentice", "Critic", "Notice Me Senpai!")) assertNull((AppHost.read("achievements/$title") as Map<*, *>)["usersWhoUnlocked"])
    }

    @Test
    fun rarityIsNotAvailableWithoutAUserCount() {
        // With a user count of zero, the adapter shows "N/A" rather than a percentage.
        AchievementLists.totalNumberOfUsersInFirebaseDatabase = 0
        val adapter = AchievementAdapter(AppHost.app, listOf(Achievement(0, "Adept", "Use 1000 magic", 0, 3)))
        // A plain FrameLayout serves as the parent for inflating a single row with view type 0.
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(AppHost.app), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("N/A", holder.rarity.text.toString())
    }
}
