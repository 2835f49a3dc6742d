/*
 * Robolectric tests drive the map screen end to end: startup, clustering, sign-in and sign-out,
 * placing a soapstone through the bottom sheet, each reason for refusing one, rating, deleting,
 * warping and its cooldown. They also cover earning soapstones by an ad, notification extras, the
 * menu links and a denied location permission. Each test resets the server data and places the
 * device at here, then seeds markers with put. The helpers tap and clickMarkerAt settle pending
 * work after each click. Results are read back through AppHost.read, toasts, the latest dialog and
 * the snackbar.
 */
package us.lorlania.soapstoneorange

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.slider.Slider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import us.lorlania.soapstoneorange.fragments.ModalBottomSheetAddMessage
import us.lorlania.soapstoneorange.rewards.SOAPSTONE_PREF_KEY
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    private val here = LatLng(45.52, -122.67)
    private val near = LatLng(45.5205, -122.6705)
    /**
     * far is 0.01 degrees away on both axes, so it counts as outside the user's area, while near
     * counts as inside.
     */
    private val far = LatLng(45.53, -122.68)

    @Before
    fun setUp() {
        AppHost.resetServer()
        AppHost.device(here.latitude, here.longitude)
    }

    /**
     * Rotation is stored as a string such as "30.0", and the map reads it back as a float.
     */
    private fun put(id: String, at: LatLng, creator: String, message: String, rotation: String? = null) {
        FirebaseDatabase.getInstance().reference.child("markers").child(id)
            .setValue(LatLngWrapper(at, "Soapstone", message, creator, 0, rotation))
    }

    private fun signIn(email: String = "ann@example.com") = FirebaseAuth.getInstance().signInWithEmail(email).uid

    private fun open(intent: Intent? = null) = AppHost.start(MapsActivity::class.java, intent).get()

    /**
     * A click followed by a settle, so that handlers and database callbacks have run before the
     * test asserts.
     */
    private fun MapsActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        AppHost.settle()
    }

    private fun MapsActivity.clickMarkerAt(at: LatLng) {
        // Picks the first map marker at exactly that position, and throws if none is there.
        mMap.clickMarker(mMap.markers.first { it.position == at })
        AppHost.settle()
    }

    private fun snackbarText(activity: MapsActivity) =
        AppHost.snackbar(activity)?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun clickSnackbarAction(activity: MapsActivity) {
        AppHost.snackbar(activity)!!.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        AppHost.settle()
    }

    /**
     * Fails if no dialog has been shown or the latest one is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun openShowsCountMarkersAndWritesToken() {
        put("m1", near, "someone", "Enemy ahead ", "30.0")
        val uid = signIn()
        val activity = open()

        assertEquals("Soapstones: 5/5", activity.findViewById<TextView>(R.id.soapstoneCountTextView).text.toString())
        val marker = activity.mMap.markers.single()
        assertEquals(near, marker.position)
        assertEquals("0", marker.title)
        assertNotNull(marker.icon)
        assertEquals(30f, activity.clusterItemsMap["m1"]!!.rotation)
        assertEquals(mapOf("token" to FirebaseMessaging.getInstance().token.result), AppHost.read("users/$uid"))
        assertNotNull(AppHost.read("geofire/m1"))
    }

    @Test
    fun aMarkerWhoseGeoFireKeyComesFirstIsShownAndKept() {
        // Without the location permission the camera stays where the map starts, at 0,0.
        AppHost.device(null, null, grantLocation = false)
        val origin = LatLng(0.0, 0.0)
        put("m0", origin, "someone", "Hi ")
        GeoFire(FirebaseDatabase.getInstance().getReference("geofire")).setLocation("m0", GeoLocation(0.0, 0.0))
        var locationDropped = false
        FirebaseDatabase.getInstance().getReference("geofire/m0").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { locationDropped = locationDropped || snapshot.value == null }
            override fun onCancelled(error: DatabaseError) {}
        })
        val activity = open()
        assertFalse("the marker's geofire location is kept", locationDropped)
        assertEquals(origin, activity.mMap.markers.single().position)
    }

    @Test
    fun markersCloseTogetherAtLowZoomShowAsOneCluster() {
        (1..4).forEach { put("m$it", LatLng(45.52 + it * 0.0001, -122.67), "someone", "Hi ") }
        val activity = open()
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 10f))
        AppHost.settle()
        assertEquals("4", activity.mMap.markers.single().title)
        activity.mMap.clickMarker(activity.mMap.markers.single())
        AppHost.settle()
        assertEquals(17f, activity.mMap.cameraPosition.zoom)
    }

    @Test
    fun signInThroughTheBarThenSignOut() {
        val activity = open()
        // The auth menu starts a sign-in activity for a result. The sign-in happens before
        // RESULT_OK is delivered, so the activity finds a user when it handles the result.
        shadowOf(activity).clickMenuItem(R.id.app_bar_auth)
        val request = shadowOf(activity).nextStartedActivityForResult
        signIn()
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        AppHost.settle()
        assertNotNull(activity.currentUser)
        val menu = activity.findViewById<com.google.android.material.bottomappbar.BottomAppBar>(R.id.bar).menu
        // Once signed in, the menu hides the sign-in item and shows sign-out.
        assertFalse(menu.findItem(R.id.app_bar_auth).isVisible)
        assertTrue(menu.findItem(R.id.app_bar_sign_out).isVisible)

        AppHost.recreating { shadowOf(activity).clickMenuItem(R.id.app_bar_sign_out) }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun placeASoapstone() {
        val uid = signIn()
        val activity = open()
        activity.tap(R.id.barFabAdd)
        assertTrue(activity.isUserPlacing)
        assertEquals(here, activity.circles["userCircle"]!!.center)
        activity.tap(R.id.barFabAdd)

        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ModalBottomSheetAddMessage>().single()
        val view = sheet.requireView()
        view.findViewById<Spinner>(R.id.spinner).setSelection(4)
        view.findViewById<Spinner>(R.id.spinner2).setSelection(9)
        // Settles between changes so each spinner's listener updates the text before the
        // conjunction is set.
        AppHost.settle()
        view.findViewById<Spinner>(R.id.spinnerConjuction).setSelection(2)
        AppHost.settle()
        view.findViewById<Slider>(R.id.set_rotation_slider).value = 45f
        view.findViewById<View>(R.id.submit_message_button).performClick()
        AppHost.settle()

        val markers = AppHost.read("markers") as Map<*, *>
        val wrapper = markers.values.single() as Map<*, *>
        // Template 4 with word 9 gives "Imminent Ghost...", and conjunction 2 joins the default
        // "Enemy ahead" with "but".
        assertEquals("Imminent Ghost... but Enemy ahead", wrapper["description"])
        assertEquals(uid, wrapper["creatorID"])
        // A slider value of 45 is stored as the string "45.0", and the count drops from 5 to 4.
        assertEquals("45.0", wrapper["rotation"])
        assertEquals(here.latitude, (wrapper["latitude"] as Number).toDouble(), 1e-9)
        assertEquals("Soapstones: 4/5", activity.findViewById<TextView>(R.id.soapstoneCountTextView).text.toString())
        assertEquals("Soapstone Successfully Added!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, activity.mMap.markers.size)
    }

    @Test
    fun placingIsRefusedWithTheCodesReasons() {
        var activity = open()
        activity.tap(R.id.barFabAdd)
        assertEquals("You must be signed in to place Soapstones", ShadowToast.getTextOfLatestToast())

        val uid = signIn()
        activity.isConnectedToDatabase = false
        activity.tap(R.id.barFabAdd)
        assertEquals("Cannot place Soapstone: Check network connection", ShadowToast.getTextOfLatestToast())

        put("mine", near, uid, "Mine ")
        activity = open()
        activity.tap(R.id.barFabAdd)
        activity.tap(R.id.barFabAdd)
        assertEquals("Cannot place, you already have a message in this zone.", ShadowToast.getTextOfLatestToast())
        // A zone refusal also ends placing mode.
        assertFalse(activity.isUserPlacing)

        // Removing all server markers and the activity's own list clears the cause of the zone
        // refusal, so the next refusal can be reached.
        FirebaseDatabase.getInstance().reference.child("markers").removeValue()
        AppHost.settle()
        activity.usersCreatedItems.clear()
        activity.tap(R.id.barFabAdd)
        // The camera moves about half a degree from here, beyond where a soapstone may be placed.
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(46.0, -122.0)))
        activity.tap(R.id.barFabAdd)
        assertEquals("Cannot place here. Move camera within bounds.", ShadowToast.getTextOfLatestToast())

        // A map click leaves placing mode.
        activity.mMap.clickMap(here)
        assertFalse(activity.isUserPlacing)
        // With a stored count of 0, the add tap offers an alert titled "+1 Soapstone" instead of
        // starting to place.
        activity.sharedPreference.save(SOAPSTONE_PREF_KEY, 0)
        activity.tap(R.id.barFabAdd)
        // Takes the title from AppHost's text dump of the screen, from the first line that starts
        // with "  alertTitle:".
        assertEquals("+1 Soapstone", AppHost.screen(activity).lines().first { it.startsWith("  alertTitle:") }.substringAfter(": "))
    }

    @Test
    fun theSheetOutlivesARotation() {
        signIn()
        val controller = AppHost.start(MapsActivity::class.java)
        controller.get().tap(R.id.barFabAdd)
        controller.get().tap(R.id.barFabAdd)
        fun sheet() = controller.get().supportFragmentManager.fragments.filterIsInstance<ModalBottomSheetAddMessage>().single().requireView()
        sheet().findViewById<Spinner>(R.id.spinner2).setSelection(9)
        sheet().findViewById<Spinner>(R.id.spinnerConjuction).setSelection(2)
        sheet().findViewById<Spinner>(R.id.spinnerMsg2).setSelection(9)
        AppHost.settle()

        AppHost.recreating { controller.recreate() }
        AppHost.settle()
        sheet().findViewById<View>(R.id.submit_message_button).performClick()
        AppHost.settle()
        val wrapper = (AppHost.read("markers") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Ghost ahead but Ghost ahead", wrapper["description"])
        assertEquals(here.latitude, (wrapper["latitude"] as Number).toDouble(), 1e-9)
    }

    @Test
    fun dismissingTheSheetCancels() {
        signIn()
        val activity = open()
        activity.tap(R.id.barFabAdd)
        activity.tap(R.id.barFabAdd)
        activity.supportFragmentManager.fragments.filterIsInstance<ModalBottomSheetAddMessage>().single().dismiss()
        AppHost.settle()
        assertEquals("Add Soapstone Cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isUserPlacing)
        assertNull(AppHost.read("markers"))
    }

    @Test
    fun openRateAndReopenASoapstone() {
        put("m1", near, "someone", "Praise the Sun! ")
        val uid = signIn()
        val activity = open()
        activity.clickMarkerAt(near)
        val dialog = latestAlert()
        assertEquals("Praise the Sun! ", dialog.findViewById<TextView>(R.id.textViewDialogMessage)!!.text.toString())
        assertEquals("Appraise", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()

        val stored = AppHost.read("markers/m1") as Map<*, *>
        assertEquals(1L, stored["votes"])
        assertEquals(mapOf(uid to true), stored["votersUp"])
        assertEquals(mapOf(uid to true), stored["hasVoted"])
        assertEquals(mapOf("creatorId" to "someone", "seen" to false, "voteType" to "up", "latitude" to near.latitude, "longitude" to near.longitude),
            AppHost.read("new_rating_alert/$uid"))

        // Reopening a rated soapstone shows the user's rating on the neutral button and only OK as
        // the positive button.
        activity.clickMarkerAt(near)
        val again = latestAlert()
        assertEquals("You Rated: \u2191", again.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        assertEquals("OK", again.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun disparageRecordsADownVote() {
        put("m1", near, "someone", "Try Rolling")
        val uid = signIn()
        val activity = open()
        activity.clickMarkerAt(near)
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppHost.settle()
        assertEquals(mapOf(uid to true), (AppHost.read("markers/m1") as Map<*, *>)["votersDown"])
        assertEquals("down", (AppHost.read("new_rating_alert/$uid") as Map<*, *>)["voteType"])
    }

    @Test
    fun ownerOpensFromAfarOthersGetAWarpOffer() {
        val uid = signIn()
        put("mine", far, uid, "Mine ")
        put("theirs", LatLng(45.5301, -122.6801), "someone", "Theirs ")
        val activity = open()
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(far, 20f))
        AppHost.settle()
        activity.clickMarkerAt(far)
        assertEquals("Mine ", latestAlert().findViewById<TextView>(R.id.textViewDialogMessage)!!.text.toString())
        assertEquals("Rating: 0", AppHost.screen(activity).lines().first { it.startsWith("  alertTitle:") }.substringAfter(": "))
        latestAlert().dismiss()
        AppHost.settle()

        activity.clickMarkerAt(LatLng(45.5301, -122.6801))
        assertEquals("This message is outside your area", snackbarText(activity))
    }

    @Test
    fun deleteOwnSoapstoneButNotAnothers() {
        val uid = signIn()
        put("mine", near, uid, "Mine ")
        val activity = open()
        activity.clickMarkerAt(near)
        latestAlert().dismiss()
        val menu = activity.findViewById<com.google.android.material.bottomappbar.BottomAppBar>(R.id.bar).menu
        assertTrue(menu.findItem(R.id.app_bar_delete).isVisible)
        shadowOf(activity).clickMenuItem(R.id.app_bar_delete)
        AppHost.settle()
        assertEquals("Permanently delete this message?", snackbarText(activity))
        clickSnackbarAction(activity)

        assertNull(AppHost.read("markers/mine"))
        assertNull(AppHost.read("geofire/mine"))
        assertTrue(activity.mMap.markers.isEmpty())
        assertTrue(MapsActivity.markerDataList.none { it.documentId == "mine" })

        put("theirs", near, "someone", "Theirs ")
        AppHost.settle()
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLng(here))
        AppHost.settle()
        activity.clickMarkerAt(near)
        latestAlert().dismiss()
        // The selection is set directly to another user's marker, so the refusal path of delete
        // runs.
        activity.currentSelectedMarker = activity.clusterItemsMap["theirs"]
        shadowOf(activity).clickMenuItem(R.id.app_bar_delete)
        AppHost.settle()
        clickSnackbarAction(activity)
        assertEquals("Cannot delete this message", ShadowToast.getTextOfLatestToast())
        assertNotNull(AppHost.read("markers/theirs"))
    }

    @Test
    fun warpAfterTheCooldown() {
        val uid = signIn()
        put("far", far, "someone", "Far away ")
        val activity = open()
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(far, 20f))
        AppHost.settle()

        activity.clickMarkerAt(far)
        clickSnackbarAction(activity)
        assertEquals("Using warp", ShadowToast.getTextOfLatestToast())
        assertEquals("Far away ", latestAlert().findViewById<TextView>(R.id.textViewDialogMessage)!!.text.toString())
        latestAlert().dismiss()
        assertNotNull(activity.sharedPreference.getValueLong("lastWarp"))

        activity.clickMarkerAt(far)
        // Right after a warp, the remaining cooldown of just under five minutes shows as 4.
        assertEquals("Too far wait 4 minutes to warp", snackbarText(activity))

        // Six minutes ago is past the cooldown, so the warp now moves the camera to the soapstone
        // at zoom 16, plays the sound, shows the animation and adds 100 to the user's magic.
        activity.sharedPreference.save("lastWarp", System.currentTimeMillis() - 6 * 60 * 1000)
        activity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 15f))
        AppHost.settle()
        activity.clickMarkerAt(far)
        clickSnackbarAction(activity)
        assertEquals(far, activity.mMap.cameraPosition.target)
        assertEquals(16f, activity.mMap.cameraPosition.zoom)
        assertTrue(activity.mediaPlayer.isPlaying)
        assertEquals(View.VISIBLE, activity.findViewById<LottieAnimationView>(R.id.animationView).visibility)
        assertEquals(100, activity.sharedPreference.getValueInt("totalMagicUsed_$uid"))

        // After two seconds the animation is hidden and the soapstone's dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.INVISIBLE, activity.findViewById<LottieAnimationView>(R.id.animationView).visibility)
        assertEquals("Far away ", latestAlert().findViewById<TextView>(R.id.textViewDialogMessage)!!.text.toString())
    }

    @Test
    fun progressShowsTheShareOfTheCooldown() {
        val activity = open()
        activity.tap(R.id.progressBar)
        assertEquals("100%", ShadowToast.getTextOfLatestToast())
        activity.sharedPreference.save("lastWarp", System.currentTimeMillis() - 150000)
        activity.tap(R.id.progressBar)
        assertEquals("50%", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun earnASoapstoneByAnAd() {
        val activity = open()
        activity.tap(R.id.soapstoneCountTextView)
        assertEquals("You already have the max 5/5 Soapstones", ShadowToast.getTextOfLatestToast())

        activity.sharedPreference.save(SOAPSTONE_PREF_KEY, 3)
        activity.tap(R.id.soapstoneCountTextView)
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle()
        assertFalse(latestAlert().isShowing)
        activity.tap(R.id.soapstoneCountTextView)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertEquals("+1 Soapstone Added!", ShadowToast.getTextOfLatestToast())
        assertEquals("Soapstones: 4/5", activity.findViewById<TextView>(R.id.soapstoneCountTextView).text.toString())
    }

    @Test
    fun notificationExtrasMoveTheCameraOnce() {
        val intent = Intent(AppHost.app, MapsActivity::class.java).putExtra("notificationLat", "45.6").putExtra("notificationLng", -122.7)
        val controller = AppHost.start(MapsActivity::class.java, intent)
        val activity = controller.get()
        assertEquals(LatLng(45.6, -122.7), activity.mMap.cameraPosition.target)
        assertEquals(20f, activity.mMap.cameraPosition.zoom)
        assertTrue(ShadowToast.showedToast("This message received a new rating!"))

        ShadowToast.reset()
        AppHost.recreating { controller.recreate() }
        AppHost.settle()
        // After recreation neither the toast nor the camera move repeats, and the camera is back
        // at the device position.
        assertFalse(ShadowToast.showedToast("This message received a new rating!"))
        assertEquals(here, controller.get().mMap.cameraPosition.target)
    }

    @Test
    fun privacyPolicyAndShop() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.app_bar_privacy_policy)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://app-site.example/privacy-policy/", browser.dataString)
        shadowOf(activity).clickMenuItem(R.id.app_bar_shop)
        assertEquals(ShopActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun deniedLocationPermissionShowsTheDialog() {
        AppHost.device(null, null, grantLocation = false)
        val controller = AppHost.start(MapsActivity::class.java)
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(1, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        controller.pause().resume()
        AppHost.settle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
    }
}
