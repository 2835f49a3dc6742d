/*
 * Runs the main map screen: markers under the database's markers node become MyItem entries in
 * clusterItemsMap, and a GeoFire query that follows the camera decides which of those entries are
 * added to or removed from the ClusterManager. Sign-in results, sign-out and an auth state
 * listener keep currentUser current, and a successful sign-in clears the map and the item maps and
 * attaches a fresh child listener and query. New messages are pushed as LatLngWrapper values,
 * either from the bottom sheet or from launch intent extras, and each vote runs a database
 * transaction whose result lands in userVotedMarkersInfoObjectList for the info dialog to read.
 * Soapstone counts kept in SharedPreference are spent on placement and shown with a reward dialog,
 * and a progress bar tracks five minutes since the stored lastWarp time. onCreate prepares the
 * database, GeoFire, location and ad objects, and onMapReady builds the cluster manager, map
 * listeners and first camera position that most other methods rely on.
 */
package us.lorlania.soapstoneorange

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager

import java.util.Date
import java.util.HashMap

import kotlin.math.sqrt

import us.lorlania.soapstoneorange.entities.MarkerEntity
import us.lorlania.soapstoneorange.entities.NewRatedMarkerEntity
import us.lorlania.soapstoneorange.experimental.LOCATION_PERMISSION_REQUEST_CODE
import us.lorlania.soapstoneorange.experimental.SoapstoneInfoDialogNeutralClickListener
import us.lorlania.soapstoneorange.experimental.SoapstoneInfoDialogOkClickListener
import us.lorlania.soapstoneorange.experimental.SoapstoneInfoDialogRateDownClickListener
import us.lorlania.soapstoneorange.experimental.SoapstoneInfoDialogRateUpClickListener
import us.lorlania.soapstoneorange.models.UserVoteType
import us.lorlania.soapstoneorange.models.UserVotedMarkersInfoObj
import us.lorlania.soapstoneorange.rewards.MAX_SOAPSTONES
import us.lorlania.soapstoneorange.rewards.SoapstoneFactory
import us.lorlania.soapstoneorange.room.MyRoomViewModel

class MapsActivity : AppCompatActivity(), OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        DialogInterface.OnDismissListener {
    /**
     * Assigned only in onMapReady, so any method that touches the map before the map is ready
     * throws.
     */
    internal lateinit var mMap: GoogleMap
    internal var currentUser: FirebaseUser? = null
    /**
     * Cleared on map click, on dialog dismiss, after sign-in and after a bottom sheet submit; the
     * delete action and the info dialog read it with a non-null assertion.
     */
    internal var currentSelectedMarker: MyItem? = null
    /**
     * While true, a map click or a dialog dismiss moves the add button back to the center and
     * restores the add icon before clearing the flag.
     */
    internal var isUserPlacing = false
    /**
     * Drives the delete menu item: onPrepareOptionsMenu shows it only while this is false, so
     * every change must be followed by invalidateOptionsMenu.
     */
    internal var hideDeleteMessage = true
    /**
     * Kept current by the camera move listener: true while the camera center is strictly inside
     * the user circle, false while strictly outside.
     */
    internal var canPlaceMessage = false
    internal lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set by updateCameraPosition only when the fused client returns a last location.
     */
    internal var lastKnowLoc: LatLng? = null
    private lateinit var database: DatabaseReference
    private lateinit var auth: FirebaseAuth
    internal lateinit var geoFire: GeoFire
    /**
     * Null until setGeoQuery runs; the camera move listener and the sign-in handler use it with a
     * non-null assertion.
     */
    private var geoQuery: GeoQuery? = null
    private lateinit var mChildEventListener: ChildEventListener
    /**
     * Created in onMapReady; the GeoFire callbacks and the sign-in handler assume it already
     * exists.
     */
    internal var mClusterManager: ClusterManager<MyItem>? = null
    private lateinit var mAuthStateListener: FirebaseAuth.AuthStateListener
    /**
     * Set when the location permission is refused and consumed in onResumeFragments, which shows
     * the error dialog once and resets it.
     */
    private var mPermissionDenied = false
    /**
     * Holds the most recently loaded rewarded ad, or null when loading failed or once the ad has
     * been shown.
     */
    internal var mRewardedAd: RewardedAd? = null
    private var mRewardedAdCallback: FullScreenContentCallback? = null
    /**
     * Mirrors the .info/connected value from the listener attached in onCreate; a missing value
     * counts as false.
     */
    var isConnectedToDatabase = false
    internal lateinit var mediaPlayer: MediaPlayer
    /**
     * Keyed by documentId; filled in setDatabaseMarkerChangeListener from the Room rows of the
     * current user just before those rows are deleted.
     */
    internal lateinit var previouslySavedEntitiesMap: HashMap<String, MarkerEntity>
    private var achievementHandler: AchievementHandler? = null
    /**
     * nLat and nLng hold the coordinates from a rating notification's extras until onMapReady has
     * flown the camera there.
     */
    private var nLat: Double? = null
    private var nLng: Double? = null
    internal val roomViewModel: MyRoomViewModel by viewModels(MapsActivityRoomViewModelFactory)
    /**
     * Backs the soapstone count and the lastWarp timestamp read by the progress bar.
     */
    internal lateinit var sharedPreference: SharedPreference

    //Handles the result of the sign-in flow
    private val startForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult())
            { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Teardown order matters: the old child listener is removed first so it cannot
                    // refill the cluster state while the items, map overlays, item maps and
                    // circles are cleared for the newly signed-in user.
                    currentUser = FirebaseAuth.getInstance().currentUser
                    database.child("markers").removeEventListener(mChildEventListener)
                    mClusterManager!!.clearItems()
                    mClusterManager!!.algorithm.clearItems()
                    mMap.clear()
                    clusterItemsMap.clear()
                    usersCreatedItems.clear()
                    removeCircles()
                    currentSelectedMarker = null
                    invalidateOptionsMenu()
                    mChildEventListener = setDatabaseMarkerChangeListener()
                    // The old query's listeners are dropped before setGeoQuery replaces geoQuery,
                    // so only the new query, centered on the current camera target, adds and
                    // removes cluster items.
                    geoQuery!!.removeAllListeners()
                    val lat = mMap.cameraPosition.target.latitude
                    val lng = mMap.cameraPosition.target.longitude
                    setGeoQuery(LatLng(lat, lng))
                    achievementHandler!!.getUnlockedAchievementsFromFirebaseDatabase()
                }
            }
    /**
     * Circles by name; several methods read the "userCircle" entry. removeCircles takes the
     * circles off the map but keeps the entries here.
     */
    internal val circles = HashMap<String, Circle>()
    /**
     * Every known marker by markerId; the GeoFire query only picks which of these enter the
     * cluster manager.
     */
    internal val clusterItemsMap = HashMap<String, MyItem>()
    /**
     * The subset of clusterItemsMap created by the current user, filled by getUsersCreatedItems;
     * it only grows until the sign-in handler clears it.
     */
    internal val usersCreatedItems = HashMap<String, MyItem>()
    /**
     * Vote results from transactions completed in this session, keyed by markerId; the info dialog
     * falls back to it when an item's own vote data says nothing.
     */
    val userVotedMarkersInfoObjectList = HashMap<String, UserVotedMarkersInfoObj>()

    /**
     * Registers a listener on the app-wide FirebaseAuth that copies the signed-in user, or null
     * after sign-out, into currentUser; onDestroy removes it again.
     */
    private fun setAuthStateListener() {
        auth = FirebaseAuth.getInstance()
        mAuthStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                //Signed in
                currentUser = user
            } else {
                //Signed out
                currentUser = null
            }
        }
        auth.addAuthStateListener(mAuthStateListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // getMapAsync delivers the map later through onMapReady, where all map-dependent setup is
        // done.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val bar = findViewById<BottomAppBar>(R.id.bar)
        setSupportActionBar(bar)

        setAuthStateListener()

        val entitiesLiveData = roomViewModel.allSoapstones
        // The Room soapstone list and the newly rated list are observed for the lifetime of this
        // activity.
        entitiesLiveData.observe(this, MarkerListObserver)

        val newlyRatedSoapstonesLiveData = roomViewModel.allNewlyRatedSoapstones
        newlyRatedSoapstonesLiveData.observe(this, NewlyRatedListObserver)

        loadNewRewardedAd()
        // The ad loads later, so each loaded ad gets this callback in onAdLoaded.
        mRewardedAdCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {

            }

            override fun onAdShowedFullScreenContent() {
                // The shown ad is dropped so it is never offered twice; a replacement arrives only
                // through another loadNewRewardedAd call.
                mRewardedAd = null
            }

            override fun onAdDismissedFullScreenContent() {

            }
        }
        // GeoFire stores its locations under the geofire child of the root reference, separate
        // from the markers node that holds message data.
        database = FirebaseDatabase.getInstance().reference
        auth = FirebaseAuth.getInstance()
        val databaseRef = database.child("geofire")
        geoFire = GeoFire(databaseRef)
        // The fused client is used by updateCameraPosition to read the last known device location.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        sharedPreference = SharedPreference(this)
        mediaPlayer = MediaPlayer()

        // The first call sets the bar once from lastWarp; the second tints it and starts the
        // polling thread that keeps it moving.
        initProgressBarProgress()
        progressBarHandler()

        initSoapstoneCountView()
        findViewById<ProgressBar>(R.id.progressBar).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // With no stored lastWarp the difference is the whole epoch time, so the toast
                // shows 100%.
                val lastTime = sharedPreference.getValueLong("lastWarp") ?: 0L
                val diff = Date().time - lastTime
                // Integer percentage of five minutes: 90000 ms since lastWarp gives 90000 * 100 /
                // 300000 = 30, shown as "30%"; 300000 ms or more shows "100%".
                val progress: String = if (diff * 100 / 300000 >= 100) {
                    "100%"
                } else {
                    "${diff * 100 / 300000}%"
                }
                Toast.makeText(this@MapsActivity, progress, Toast.LENGTH_SHORT).show()
            }
        })


        val extras = intent.extras
        if (extras != null) {
            // Only the notification coordinate keys are picked out; a value that does not parse as
            // a number throws here.
            for (key in extras.keySet()) {
                val extra = intent.extras?.get(key)

                if (key != null) {
                    when (key) {
                        "notificationLat" -> nLat = extra.toString().toDouble()
                        "notificationLng" -> nLng = extra.toString().toDouble()
                    }
                }
            }
        }

        val connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected")
        // The listener stays attached for the activity's lifetime and keeps isConnectedToDatabase
        // current.
        connectedRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                isConnectedToDatabase = snapshot.getValue(Boolean::class.java) ?: false
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
        previouslySavedEntitiesMap = HashMap()

        // Fetches the messaging token so onNewUserCreated can store it under the user's node.
        getUserFcmToken()
    }

    internal fun loadNewRewardedAd() {
        // The load is asynchronous: onAdLoaded attaches the shared full screen callback before
        // publishing the ad in mRewardedAd, and a failure leaves mRewardedAd null.
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, object : RewardedAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                rewardedAd.fullScreenContentCallback = mRewardedAdCallback
                mRewardedAd = rewardedAd
            }
        })
    }

    private fun getUserFcmToken() {
        // On success the token is passed on; on failure the warning is logged and no user node is
        // written.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("XYZ", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result
            onNewUserCreated(token!!)
        })
    }

    internal fun setGeoFireLocation(markerId: String, place: LatLng) {
        // Writes the marker's coordinates under geofire/markerId, which is what makes the marker
        // visible to GeoFire queries.
        geoFire.setLocation(markerId, GeoLocation(place.latitude, place.longitude))
    }

    private fun setGeoQuery(centerLatLng: LatLng) {
        // The query starts with a 0.6 km radius; the camera move listener later moves its center
        // and replaces the radius.
        val circleQueryRadiusInKm = 0.6 //600 meters
        geoQuery = geoFire.queryAtLocation(GeoLocation(centerLatLng.latitude, centerLatLng.longitude), circleQueryRadiusInKm)
        geoQuery!!.addGeoQueryEventListener(object : GeoQueryEventListener {

            override fun onKeyEntered(key: String, location: GeoLocation) {
                // A key entering the query is shown only if its marker is already known in
                // clusterItemsMap.
                val item = clusterItemsMap[key]
                if (item != null) {
                    mClusterManager!!.addItem(item)
                } else {
                    // The key's marker may not be in clusterItemsMap yet: it is shown once it is
                    // there, and the key is deleted from the geofire node only when no marker
                    // holds it.
                    removeGeoFireLocationWithoutMarker(key) {
                        // The item arrived after the query's ready event, so cluster() is run here
                        // to draw it.
                        clusterItemsMap[key]?.let { mClusterManager!!.addItem(it); mClusterManager!!.cluster() }
                    }
                }
            }

            override fun onKeyExited(key: String) {
                // An exiting item leaves the clusters but stays in clusterItemsMap, so it can
                // return when its key enters again.
                val item = clusterItemsMap[key]
                if (item != null) {
                    mClusterManager!!.removeItem(item)
                } else {
                    removeGeoFireLocationWithoutMarker(key) {}
                }
            }

            override fun onKeyMoved(key: String, location: GeoLocation) {

            }

            override fun onGeoQueryReady() {
                // Runs one re-cluster after the initial batch of entered keys instead of one per
                // key.
                mClusterManager!!.cluster()
            }

            override fun onGeoQueryError(error: DatabaseError) {

            }
        })
    }

    private fun removeGeoFireLocationWithoutMarker(key: String, onMarker: () -> Unit) {
        // Reads markers/key once: with no marker data the orphaned geofire entry is removed,
        // otherwise onMarker runs. A cancelled read does nothing.
        database.child("markers").child(key).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value == null) geoFire.removeLocation(key) else onMarker()
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    override fun onResume() {
        // Circles are cleared whenever the screen comes back to the foreground.
        removeCircles()
        super.onResume()
    }

    override fun onDestroy() {
        // The listener is on the app-wide FirebaseAuth, so it goes with this screen.
        auth.removeAuthStateListener(mAuthStateListener)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        try {
            // Built on every start; if construction throws, the previous handler, or null, stays,
            // and onMapReady and the sign-in handler dereference it with a non-null assertion.
            achievementHandler = AchievementHandler(this)
        } catch (e: Exception) {
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.appbar_menu, menu)
        // Exactly one of the sign-in and sign-out items is visible, chosen from currentUser when
        // the menu is built.
        if (currentUser != null) {
            menu.findItem(R.id.app_bar_auth).isVisible = false
            menu.findItem(R.id.app_bar_sign_out).isVisible = true
        } else {
            menu.findItem(R.id.app_bar_auth).isVisible = true
            menu.findItem(R.id.app_bar_sign_out).isVisible = false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // The delete item follows hideDeleteMessage each time the menu is invalidated.
            menu.findItem(R.id.app_bar_delete).isVisible = !hideDeleteMessage
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button opens the bottom navigation drawer.
                val bottomNavDrawerFragment = BottomNavigationDrawerFragment()
                bottomNavDrawerFragment.show(supportFragmentManager, bottomNavDrawerFragment.tag)
            }
            R.id.app_bar_delete -> {
                removeCircles()
                // Deletion needs confirmation through the Snackbar action; the snackbar is
                // anchored to the map fragment's view.
                Snackbar.make(supportFragmentManager.findFragmentById(R.id.map)!!.requireView(), "Permanently delete this message?", Snackbar.LENGTH_LONG)
                        .setAction("Yes") {
                            try {
                                // When nobody is signed in the action does nothing; otherwise the
                                // marker is removed only if its creatorId equals the current uid.
                                // The geofire entry is left untouched here.
                                val uid = currentUser?.uid
                                if (uid != null) {
                                    if (currentSelectedMarker!!.creatorId == uid) {
                                        val markerId = currentSelectedMarker!!.markerId
                                        database.child("markers").child(markerId).removeValue()
                                        hideDeleteMessage = true
                                    } else {
                                        Toast.makeText(this@MapsActivity, "Cannot delete this message", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } catch (e: Exception) {
                                Toast.makeText(this@MapsActivity, e.stackTrace.toString(), Toast.LENGTH_LONG).show()
                            }
                        }
                        .setActionTextColor(ContextCompat.getColor(this, R.color.colorWhiteText))
                        .show()
            }
            R.id.app_bar_list -> {
                try {
                    val intent = Intent(this, LiteListDemoActivity::class.java)
                    // The uid extra is null when nobody is signed in.
                    intent.putExtra("uid", currentUser?.uid)
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.d("XYZ", e.toString())
                }
            }
            R.id.app_bar_shop -> {
                startActivity(Intent(this@MapsActivity, ShopActivity::class.java))
            }
            R.id.app_bar_auth -> {
                // Email is the only sign-in provider; the result is handled by startForResult.
                val providers = arrayListOf(AuthUI.IdpConfig.EmailBuilder().build())
                val intent = AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTosAndPrivacyPolicyUrls("", "http://app-site.example/privacy-policy/")
                        .build()
                startForResult.launch(intent)
            }
            R.id.app_bar_sign_out -> {
                AuthUI.getInstance()
                        .signOut(this)
                        .addOnCompleteListener {
                            currentUser = null
                            // Recreating the activity rebuilds the map, listeners and menu for the
                            // signed-out state.
                            recreate()
                        }
            }
            R.id.app_bar_privacy_policy -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/privacy-policy/"))
                startActivity(browserIntent)
            }
        }
        return true
    }

    private fun setDatabaseMarkerChangeListener(): ChildEventListener {
        // Signed out, the uid is empty and only Room rows with an empty creatorId are kept.
        var uid: String = auth.currentUser?.uid ?: ""
        val local = roomViewModel.getAll(uid)
        val currentUserEntities = local.filter { it.creatorId == uid }
        // The user's own rows are copied into previouslySavedEntitiesMap before deleteAll empties
        // Room, so the copy is the only place they remain.
        currentUserEntities.forEach { entity -> previouslySavedEntitiesMap[entity.documentId] = entity }
        roomViewModel.deleteAll()
        // Returns the attached listener so the sign-in handler can later detach it from the
        // markers node.
        return database.child("markers").addChildEventListener(MarkerChildEventListener(this));
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val settings = googleMap.uiSettings
        settings.isMapToolbarEnabled = false

        // The first query is centered on the map's starting camera target, before any camera move.
        val latitude = mMap.cameraPosition.target.latitude
        val longitude = mMap.cameraPosition.target.longitude

        setGeoQuery(LatLng(latitude, longitude))


        // Requires onStart to have built achievementHandler.
        achievementHandler!!.getUnlockedAchievementsFromFirebaseDatabase()

        mClusterManager = ClusterManager(this, mMap)

        // The renderer receives the uid known at this moment; the sign-in handler does not build a
        // new renderer.
        val renderer = MarkerClusterRenderer(this, mMap, mClusterManager, currentUser?.uid ?: "")

        mClusterManager!!.renderer = renderer
        mClusterManager!!.setAnimation(false)
        // Camera idle and marker clicks are routed to the cluster manager, which re-clusters on
        // idle and dispatches item and cluster clicks.
        mMap.setOnCameraIdleListener(mClusterManager)
        mMap.setOnMarkerClickListener(mClusterManager)

        mClusterManager!!.setOnClusterItemClickListener(ClusterItemClickListener(this))
        mClusterManager!!.setOnClusterClickListener {
            // A cluster click zooms to level 17 on the cluster center; returning true consumes the
            // click.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.position.latitude, it.position.longitude), 17f))
            true
        }
        mChildEventListener = setDatabaseMarkerChangeListener()
        findViewById<FloatingActionButton>(R.id.barFabAdd).setOnClickListener(MapsActivityOnMapReadyClickListener(this))

        mMap.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
            override fun onCameraMove() {
                val lat = mMap.cameraPosition.target.latitude
                val lng = mMap.cameraPosition.target.longitude
                val zoom = mMap.cameraPosition.zoom
                // The query follows the camera. The radius is 5000 divided by the zoom, so zoom 10
                // gives 500 and zoom 20 gives 250.
                geoQuery!!.center = GeoLocation(lat, lng)
                geoQuery!!.radius = (5000 / zoom).toDouble()

                try {
                    val userCircle = circles["userCircle"]
                    // With no user circle this throws and the catch below leaves canPlaceMessage
                    // unchanged.
                    val centerLat = userCircle!!.center.latitude
                    val centerLng = userCircle.center.longitude
                    val distanceFromCameraToCircleCenter = FloatArray(2)
                    //Distance from the camera center to the circle center
                    Location.distanceBetween(lat, lng, centerLat, centerLng, distanceFromCameraToCircleCenter)

                    //Check CAMERA center against circleRadius
                    if (distanceFromCameraToCircleCenter[0] > userCircle.radius) {
                        userCircle.fillColor = 0x550000FF
                        canPlaceMessage = false
                    } else if (distanceFromCameraToCircleCenter[0] < userCircle.radius) {
                        canPlaceMessage = true
                        userCircle.fillColor = 0x55FF6F00
                    }
                } catch (e: Exception) {

                }

            }
        })

        // Assumes nLng is set whenever nLat is. The fields and the intent's extras are cleared
        // afterwards so the notification jump runs only once, also when the screen is recreated.
        if (nLat != null) {
            val nLocation = LatLng(nLat!!, nLng!!)
            // Notification jumps zoom to level 20 on the rated message.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nLocation, 20f))
            Toast.makeText(this, "This message received a new rating!", Toast.LENGTH_LONG).show()

            val extras = intent.extras
            if (extras != null) {
                intent.removeExtra("notificationLat")
                intent.removeExtra("notificationLng")
                nLat = null
                nLng = null
            } else {
                getIntentExtras()
            }
        } else {
            // Without a notification target, getIntentExtras chooses the camera position and may
            // place a message from the launch extras.
            getIntentExtras()
        }

        mMap.setOnMyLocationButtonClickListener(this)
        mMap.setOnMyLocationClickListener(this)
        // Either turns on the My Location layer or asks for the permission, whose answer returns
        // through onRequestPermissionsResult.
        enableMyLocation()

        try {
            // If the dark style resource is missing the map keeps its default style.
            val style = MapStyleOptions.loadRawResourceStyle(this, R.raw.dark_map)
            googleMap.setMapStyle(style)
        } catch (e1: Resources.NotFoundException) {
        }
        mMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                hideDeleteMessage = true
                currentSelectedMarker = null
                invalidateOptionsMenu()
                removeCircles()
                // Lifts any camera target bounds and zoom limits so the map can be panned and
                // zoomed freely again.
                mMap.setLatLngBoundsForCameraTarget(null)
                mMap.resetMinMaxZoomPreference()
                if (isUserPlacing) {
                    val bar = findViewById<BottomAppBar>(R.id.bar)
                    bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
                    val fab = findViewById<FloatingActionButton>(R.id.barFabAdd)
                    fab.setImageDrawable(ContextCompat.getDrawable(this@MapsActivity, R.drawable.ic_add))
                    isUserPlacing = false
                }
            }
        })
    }

    /**
     * Returns the square that circumscribes the circle: its NE and SW corners lie radius * sqrt(2)
     * away at headings 45 and 225. For a 100 m radius both corners are about 141.4 m away, giving
     * a square about 200 m on each side.
     */
    internal fun getCircleBounds(circle: Circle): LatLngBounds {
        return LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(circle.center, circle.radius * sqrt(2.0), 45.0))
                .include(SphericalUtil.computeOffset(circle.center, circle.radius * sqrt(2.0), 225.0))
                .build()
    }

    /**
     * No extras moves the camera to the device location. Extras without "used" push a new marker
     * from lat, lng and msg and then set "used" so the same extras are not pushed again. Extras
     * already "used" only move the camera. Any exception, such as a missing msg, falls back to the
     * device location.
     */
    private fun getIntentExtras() {
        val uid = currentUser?.uid ?: ""

        val extras = intent.extras
        try {
            if (extras == null) {
                updateCameraPosition(false, 0.0, 0.0)
            } else {
                if (!extras.getBoolean("used")) {
                    val bar = findViewById<BottomAppBar>(R.id.bar)
                    bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER

                    // Bundle.getDouble returns 0.0 for a missing key.
                    val lat = extras.getDouble("lat")
                    val lng = extras.getDouble("lng")
                    val msg = extras.getString("msg")
                    val zoomTo = extras.getBoolean("zoomTo")
                    val wrapper = LatLngWrapper(LatLng(lat, lng), "Soapstone", msg!!, uid, 0)
                    // push() creates a new unique child key under markers for this message.
                    database.child("markers").push().setValue(wrapper)
                    updateCameraPosition(zoomTo, lat, lng)
                    //Remove intent extras so duplicate markers aren't placed.
                    extras.remove("lat")
                    extras.remove("lng")
                    extras.remove("msg")
                    extras.remove("zoomTo")
                    intent.putExtra("used", true)
                } else {
                    val lat = extras.getDouble("lat")
                    val lng = extras.getDouble("lng")
                    val msg = extras.getString("msg")!!
                    val zoomTo = extras.getBoolean("zoomTo")
                    updateCameraPosition(zoomTo, lat, lng)
                }
            }
        } catch (e: Exception) {
            updateCameraPosition(false, 0.0, 0.0)
        }
    }

    internal fun checkCircleHasUserCreatedMessage(userCircle: Circle): MyItem? {
        // Returns the first of the user's items lying strictly inside the circle, or null when
        // none does; with several inside, HashMap order decides which one. An item that throws is
        // skipped.
        for ((_, item) in usersCreatedItems) {
            try {
                val distanceFromUserMarkerToCircleCenter = FloatArray(2)
                Location.distanceBetween(item.position.latitude, item.position.longitude, userCircle.center.latitude, userCircle.center.longitude, distanceFromUserMarkerToCircleCenter)
                if (distanceFromUserMarkerToCircleCenter[0] < userCircle.radius) {
                    return item
                }
            } catch (e: Exception) {

            }
        }
        return null
    }

    internal fun userHasMessageInTheArea(): MyItem? {
        // Throws if no user circle has been stored, since this assertion sits outside the try.
        val userCircle = circles["userCircle"]!!
        for ((_, item) in usersCreatedItems) {
            try {
                val distanceFromUserMarkerToCircleCenter = FloatArray(2)
                Location.distanceBetween(item.position.latitude, item.position.longitude, userCircle.center.latitude, userCircle.center.longitude, distanceFromUserMarkerToCircleCenter)
                // The item counts only when strictly closer than the radius; a failure for one
                // item shows a toast and the loop goes on.
                if (distanceFromUserMarkerToCircleCenter[0] < userCircle.radius) {
                    return item
                }
            } catch (e: Exception) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        return null
    }

    internal fun canUserPlaceMessage(): Boolean {
        // Same test as the camera move listener, but as a result: strictly inside gives true;
        // strictly outside, an exact match on the radius, or a missing circle give false.
        try {
            val lat = mMap.cameraPosition.target.latitude
            val lng = mMap.cameraPosition.target.longitude
            val userCircle = circles["userCircle"]
            val centerLat = userCircle!!.center.latitude
            val centerLng = userCircle.center.longitude
            val distance = FloatArray(2)

            Location.distanceBetween(lat, lng, centerLat, centerLng, distance)
            if (distance[0] > userCircle.radius) {
                return false
            } else if (distance[0] < userCircle.radius) {
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

    internal fun getUsersCreatedItems() {
        // Adds every item whose creatorId equals the current uid and never removes entries.
        val uid = currentUser?.uid ?: ""
        for ((_, item) in clusterItemsMap) {
            if (item.creatorId == uid) {
                val markerId = item.markerId
                usersCreatedItems[markerId] = item
            }
        }
    }

    private fun updateCameraPosition(zoomTo: Boolean, lat: Double, lng: Double) {
        // Without the fine location permission the camera is not moved at all.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.lastLocation.addOnSuccessListener { lastLocation ->
                if (lastLocation != null) {
                    // With a last location, zoomTo moves to the given point at level 18, otherwise
                    // to the device location at level 15; in both cases lastKnowLoc records the
                    // device location.
                    if (zoomTo) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 18f))
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lastLocation.latitude, lastLocation.longitude), 15f))
                    }
                    lastKnowLoc = LatLng(lastLocation.latitude, lastLocation.longitude)
                } else {
                    //Fall back to a fixed default location
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(45.52509138530778, -122.6774883278995), 15f))
                }
            }
        }
    }

    internal fun removeCircles() {
        // Removes the circles from the map only; the map entries stay.
        for ((_, value) in circles) {
            value.remove()
        }
    }

    internal fun newAchievementStatusCheck() {
        // Does nothing until onStart has successfully built the handler.
        if (achievementHandler != null) {
            achievementHandler!!.newAchievementUnlockChecker()
        }
    }

    private fun onNewRatingAlert(creatorID: String, voteType: String, latitude: Double, longitude: Double) {
        // The node is read once only to trigger the write: a NewRating with the creator, vote type
        // and position is stored under the current user's uid child of new_rating_alert.
        database.child("new_rating_alert").addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                database.child("new_rating_alert").child(currentUser?.uid ?: "").setValue(NewRating(creatorID, false, voteType, latitude, longitude))
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    private fun onNewUserCreated(token: String) {
        // Reads the users node once and writes User(token) under the uid when that child is
        // missing or its value differs from the token.
        database.child("users").addListenerForSingleValueEvent(object:ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val uid = currentUser?.uid ?: ""
                val userUid = currentUser?.uid ?: ""
                if (dataSnapshot.hasChild(userUid)) {
                    val userNode =dataSnapshot.child(uid)
                    if (userNode.value != token) {
                        database.child("users").child(uid).setValue(User(token))
                    }
                } else {
                    database.child("users").child(uid).setValue(User(token))
                }

            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    private fun onVoteUpClicked(postRef: DatabaseReference) {
        postRef.runTransaction(object : Transaction.Handler{
            // Adds one to votes and marks the current uid in votersUp and hasVoted; when the local
            // data is still null the transaction succeeds unchanged.
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val markerWrapper = mutableData.getValue(LatLngWrapper::class.java)
                if (markerWrapper != null) {
                    val uid = currentUser?.uid ?: ""

                    markerWrapper.votes = markerWrapper.votes!! + 1
                    markerWrapper.votersUp[uid] = true
                    markerWrapper.hasVoted[uid] = true

                    mutableData.value = markerWrapper

                    //Send a new rating alert with the data from markerWrapper
                    val creatorID = markerWrapper.creatorID
                    // doTransaction can run more than once per transaction, so this alert can also
                    // be sent more than once for one vote.
                    onNewRatingAlert(creatorID, "up", markerWrapper.latitude, markerWrapper.longitude)

                    return Transaction.success(mutableData)
                }
                return Transaction.success(mutableData)
            }

            // After the transaction, the final snapshot's vote count is stored for this marker as
            // an UP vote; a null votes value throws here.
            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                if (dataSnapshot != null) {
                    val wrapper = dataSnapshot.getValue(LatLngWrapper::class.java)!!
                    val votes = wrapper.votes
                    userVotedMarkersInfoObjectList[dataSnapshot.key.toString()] = UserVotedMarkersInfoObj(dataSnapshot.key.toString(), UserVoteType.UP, votes!!)
                }
            }
        })
    }

    private fun onVoteDownClicked(postRef: DatabaseReference) {
        postRef.runTransaction(object : Transaction.Handler{
            // Adds one to votes, marks the current uid in votersDown and hasVoted, and sends a
            // "down" rating alert.
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val markerWrapper = mutableData.getValue(LatLngWrapper::class.java)
                if (markerWrapper != null) {
                    val uid = currentUser?.uid ?: ""

                    markerWrapper.votes = markerWrapper.votes!! + 1
                    markerWrapper.votersDown[uid] = true
                    markerWrapper.hasVoted[uid] = true
                    mutableData.value = markerWrapper

                    //Send a new rating alert with the data from markerWrapper
                    val creatorID = markerWrapper.creatorID
                    onNewRatingAlert(creatorID, "down", markerWrapper.latitude, markerWrapper.longitude)

                    return Transaction.success(mutableData)
                }
                return Transaction.success(mutableData)
            }

            // Stores the final snapshot's vote count for this marker as a DOWN vote in the session
            // map.
            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, dataSnapshot: DataSnapshot?) {
                if (dataSnapshot != null) {
                    val wrapper = dataSnapshot.getValue(LatLngWrapper::class.java)!!
                    val votes = wrapper.votes
                    userVotedMarkersInfoObjectList[dataSnapshot.key.toString()] = UserVotedMarkersInfoObj(dataSnapshot.key.toString(), UserVoteType.DOWN, votes!!)
                }
            }
        })
    }

    /**
     * The dialog shows the message in a custom font with the rating as title. The user's vote
     * comes from the item, or from the session map when the item's vote is UNKNOWN or NONE, and
     * that vote decides between rating buttons and a plain OK button.
     */
    internal fun showSoapstoneInfoDialog(soapstone: MyItem) {
        val builder = AlertDialog.Builder(this@MapsActivity, R.style.CustomDialogTheme)
        val inflater = layoutInflater

        val v = inflater.inflate(R.layout.soapstone_info_dialog, null)
        val messageTextView: TextView = v.findViewById(R.id.textViewDialogMessage)
        // Loads the font from the app assets each time the dialog is shown.
        val typeface = Typeface.createFromAsset(assets,
                "OptimusPrinceps.ttf")
        messageTextView.text = soapstone.snippet
        messageTextView.typeface = typeface

        //Initialize with checking marker var.
        //If the userVoteType is none or unknown, then switch and check HashMap.
        var userVote: UserVoteType? = soapstone.userVoteType
        if (userVote == UserVoteType.UNKNOWN || userVote == UserVoteType.NONE) {
            userVote = userVotedMarkersInfoObjectList[soapstone.markerId]?.voteType
        }

        //Neutral button shows the user's vote
        when (userVote) {
            UserVoteType.UP -> builder.setNeutralButton("You Rated: ${HtmlCompat.fromHtml("&#8593;", HtmlCompat.FROM_HTML_MODE_LEGACY)}", SoapstoneInfoDialogRateUpClickListener)
            UserVoteType.DOWN -> builder.setNeutralButton("You Rated: ${HtmlCompat.fromHtml("&#8595;", HtmlCompat.FROM_HTML_MODE_LEGACY)}", SoapstoneInfoDialogRateDownClickListener)
            else -> builder.setNeutralButton("", SoapstoneInfoDialogNeutralClickListener)
        }

        val uid = currentUser?.uid ?: ""

        //If the marker shows no votes, try the up-to-date count in the HashMap.
        var votes = soapstone.title
        // The title holds the vote count as text and must parse as an integer. Example: a title of
        // "0" with a session entry of 3 votes gives "Rating: 3".
        if (votes.toInt() == 0) {
            if (userVotedMarkersInfoObjectList[soapstone.markerId] != null) {
                votes = userVotedMarkersInfoObjectList[soapstone.markerId]?.totalVotes.toString()
            }
        }

        builder.setView(v).setTitle("Rating: $votes")
        // Rating buttons are offered only to a signed-in user who did not create the selected
        // marker and has no known vote, either on the item or in the session map.
        if (currentSelectedMarker!!.creatorId != uid && userVote != UserVoteType.UP && userVote != UserVoteType.DOWN && !uid.isBlank() && !userVotedMarkersInfoObjectList.containsKey(soapstone.markerId)) {
            builder.setPositiveButton("Appraise", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    //User wants to upVote this marker.
                    val currentSelectedMarkerInfo = currentSelectedMarker
                    if (currentSelectedMarkerInfo != null) {
                        val postRef = database.child("markers").child(currentSelectedMarkerInfo.markerId)
                        onVoteUpClicked(postRef)
                    } else {
                        Toast.makeText(this@MapsActivity, "Cannot rate this Soapstone. It no longer exists.", Toast.LENGTH_SHORT).show()
                    }
                }
            })
                    .setNeutralButton("Disparage", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            //DownVote the marker
                            val currentSelectedMarkerInfo = currentSelectedMarker
                            if (currentSelectedMarkerInfo != null) {
                                val postRef = database.child("markers").child(currentSelectedMarkerInfo.markerId)
                                onVoteDownClicked(postRef)
                            } else {
                                Toast.makeText(this@MapsActivity, "Cannot rate this Soapstone. It no longer exists.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            builder.setPositiveButton("OK", SoapstoneInfoDialogOkClickListener)
        }

        val dialog = builder.create()
        dialog.show()

        // After a vote the neutral button only displays the vote: it gets a different background
        // and stops taking clicks.
        if (userVote == UserVoteType.UP || userVote == UserVoteType.DOWN) {
            val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

            neutralButton.setBackgroundColor(ContextCompat.getColor(this@MapsActivity, R.color.glassTrans))
            neutralButton.isClickable = false
        }
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted,
     * otherwise requests the permission.
     */
    private fun enableMyLocation() {
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request's answer comes back through onRequestPermissionsResult.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true)
        } else {
            mMap.isMyLocationEnabled = true
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The error dialog waits until fragments have resumed and is shown once per refusal.
        if (mPermissionDenied) {
            showMissingPermissionError()
            mPermissionDenied = false
        }
    }

    override fun onMyLocationButtonClick(): Boolean {
        // Returning false lets the map keep its default behavior of centering on the user.
        return false
    }


    override fun onMyLocationClick(location: Location) {
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only enableMyLocation's request code is handled. Other codes are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return
        }
        // On a grant, enableMyLocation runs again and this time turns on the layer; a refusal is
        // shown later by onResumeFragments.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation()
        } else {
            mPermissionDenied = true
        }
    }

    private fun showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true)
                .show(supportFragmentManager, "dialog")
    }

    internal fun initProgressBarProgress() {
        // Without a stored lastWarp the bar keeps its layout value. Example: 150000 ms since
        // lastWarp gives 150000 * 100 / 300000 = 50.
        if (sharedPreference.getValueLong("lastWarp") != null) {
            val last = sharedPreference.getValueLong("lastWarp") as Long
            val diff = Date().time - last
            val progress = (diff * 100 / 300000).toInt()

            findViewById<ProgressBar>(R.id.progressBar).progress = progress
        }
    }

    internal fun progressBarHandler() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val progressDrawable = progressBar.progressDrawable

        // Tints the bar's drawable magenta with SRC_ATOP blending.
        progressDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.MAGENTA, BlendModeCompat.SRC_ATOP)

        if (sharedPreference.getValueLong("lastWarp") != null) {
            // The thread is started only if lastWarp existed when this runs. lastWarp is re-read
            // on each pass, so a new warp restarts the count.
            Thread(Runnable {
                var lastWarp = sharedPreference.getValueLong("lastWarp") as Long
                var elapsed = Date().time - lastWarp
                //Refresh the progress every 5 seconds until 5 minutes have passed
                while (elapsed < 300000) {
                    lastWarp = sharedPreference.getValueLong("lastWarp") as Long
                    elapsed = Date().time - lastWarp
                    try {
                        Thread.sleep((5 * 1000).toLong())
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    val progress = ((Date().time - lastWarp) * 100 / 300000).toInt()
                    val progressBar1 = findViewById<ProgressBar>(R.id.progressBar)
                    progressBar1.progress = progress
                }
            }).start()
        }
    }

    //Alert Dialog Dismissal
    override fun onDismiss(dialog: DialogInterface) {
        // Dismissal resets the same selection, circles, camera limits and add button state as a
        // map click, then reports the cancelled placement.
        hideDeleteMessage = true
        currentSelectedMarker = null
        invalidateOptionsMenu()
        removeCircles()
        mMap.setLatLngBoundsForCameraTarget(null)
        mMap.resetMinMaxZoomPreference()
        if (isUserPlacing) {
            val bar = findViewById<BottomAppBar>(R.id.bar)
            bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
            val fab = findViewById<FloatingActionButton>(R.id.barFabAdd)
            fab.setImageDrawable(ContextCompat.getDrawable(this@MapsActivity, R.drawable.ic_add))
            isUserPlacing = false
        }
        Toast.makeText(this, "Add Soapstone Cancelled", Toast.LENGTH_SHORT).show()
    }

    internal fun onBottomSheetAddMessageSoapstoneSubmit(bundle: Bundle?): Boolean {
        //Update UI
        hideDeleteMessage = true
        currentSelectedMarker = null
        invalidateOptionsMenu()
        removeCircles()
        mMap.setLatLngBoundsForCameraTarget(null)
        mMap.resetMinMaxZoomPreference()
        val bar = findViewById<BottomAppBar>(R.id.bar)
        bar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
        val fab = findViewById<FloatingActionButton>(R.id.barFabAdd)
        fab.setImageDrawable(ContextCompat.getDrawable(this@MapsActivity, R.drawable.ic_add))
        isUserPlacing = false
        if (bundle != null) {
            val uid = currentUser?.uid ?: ""
            val lat = bundle.getDouble("lat")
            val lng = bundle.getDouble("lng")
            val msg = bundle.getString("msg")
            val rotation = bundle.getString("rotation")
            // The bundle's rotation string is stored on the new marker with the message and
            // position.
            val wrapper = LatLngWrapper(LatLng(lat, lng), "Soapstone", msg, uid, 0, rotation)
            database.child("markers").push().setValue(wrapper)
                    .addOnSuccessListener {
                        Toast.makeText(this@MapsActivity, "Soapstone Successfully Added!", Toast.LENGTH_SHORT).show()
                        //Decrement the soapstone count
                        SoapstoneFactory.removeSoapstoneFromCount(sharedPreference)
                        updateSoapstoneCountView()
                        // Nudges the camera by one zoom step, outward at zoom 21 or more and
                        // inward otherwise, presumably so the cluster manager redraws on the
                        // following camera idle.
                        if (mMap.cameraPosition.zoom >= 21) {
                            mMap.animateCamera(CameraUpdateFactory.zoomOut())
                        } else {
                            mMap.animateCamera(CameraUpdateFactory.zoomIn())
                        }
                    }
        }
        return true
    }

    internal fun showRewardDialog() {
        val soapstoneCount = SoapstoneFactory.getCurrentSoapstoneCount(sharedPreference)
        // A count of 0 shows the out-of-soapstones text; otherwise the text reads as a fraction of
        // 5, such as "You have 3/5 soapstones."
        val responseStr = if (soapstoneCount == 0) {
            "You're out of soapstones."
        } else {
            "You have $soapstoneCount/5 soapstones."
        }
        MaterialAlertDialogBuilder(this@MapsActivity)
                .setTitle("+1 Soapstone")
                .setMessage("$responseStr\n\nView a video ad to receive +1 soapstones for placing messages on the map!")
                .setNegativeButton("CANCEL", RewardDialogDismissListener)
                .setPositiveButton("VIEW AD", RewardDialogListener(this))
                .show()
    }

    private fun initSoapstoneCountView() {
        val countView = findViewById<TextView>(R.id.soapstoneCountTextView)
        val soapstoneCount = SoapstoneFactory.getCurrentSoapstoneCount(sharedPreference)
        countView.text = "Soapstones: $soapstoneCount/5"
        countView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The count is re-read on each click, so it reflects any change since the view was
                // set up.
                val currentCount = SoapstoneFactory.getCurrentSoapstoneCount(sharedPreference)
                // The reward dialog is offered only below the maximum count.
                if (currentCount < MAX_SOAPSTONES) {
                    showRewardDialog()
                } else {
                    Toast.makeText(this@MapsActivity, "You already have the max 5/5 Soapstones", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    internal fun updateSoapstoneCountView() {
        val countView = findViewById<TextView>(R.id.soapstoneCountTextView)
        val soapstoneCount = SoapstoneFactory.getCurrentSoapstoneCount(sharedPreference)
        // Call after any change to the stored count so the label matches SharedPreference.
        countView.text = "Soapstones: $soapstoneCount/5"
    }

    companion object {
        /**
         * Being in the companion, these lists are shared by every instance and outlive a recreated
         * activity within the same process.
         */
        var markerDataList = listOf<MarkerEntity>()
        var newlyRatedSoapstonesList = listOf<NewRatedMarkerEntity>()
    }
}
