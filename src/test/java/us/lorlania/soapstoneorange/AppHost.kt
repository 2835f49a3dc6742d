package us.lorlania.soapstoneorange

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.auth.FirebaseAuth
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import us.lorlania.soapstoneorange.room.MyRoomDatabase
import java.time.Duration

/**
 * The host's part for runs and tests: the device (location, permission, sound), the stand-in
 * server's data, the main looper, and a printout of what the screen shows.
 */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The stand-in database back to the data it starts with, plus [data] (JSON), signed out. */
    fun resetServer(data: String? = null) {
        val seed = AppHost::class.java.getResourceAsStream("/firebase-database.json")!!.reader().use { Gson().fromJson(it, Map::class.java) }
        val extra = data?.let { Gson().fromJson(it, Map::class.java) } ?: emptyMap<Any, Any>()
        val database = FirebaseDatabase.getInstance()
        // Screens of an earlier test no longer listen.
        database.registrations.onEach { it.active = false }.clear()
        database.reference.setValue(seed + extra)
        FirebaseAuth.getInstance().signOut()
        // A new install: Room's database and the map's lists of it start empty.
        MyRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        MapsActivity.markerDataList = listOf()
        MapsActivity.newlyRatedSoapstonesList = listOf()
        // Snackbars queue behind one left showing by a screen that is gone.
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(instance, null) }
        settle()
    }

    fun device(latitude: Double?, longitude: Double?, grantLocation: Boolean = true) {
        if (grantLocation) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (latitude != null && longitude != null) {
            val location = Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                this.longitude = longitude
                time = System.currentTimeMillis()
            }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Frames wait for the clock instead of moving it, so timed views such as snackbars keep
        // their time while the screen redraws.
        ShadowChoreographer.setPaused(true)
    }

    /** Lets 600 ms pass on the main thread, letting Room's threads answer in between. */
    fun settle() {
        repeat(12) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
        }
    }

    /** Robolectric recreates an activity only with frames that run as they come. */
    fun recreating(action: () -> Unit) {
        ShadowChoreographer.setPaused(false)
        action()
        settle()
        ShadowChoreographer.setPaused(true)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()
        settle()
        return controller
    }

    /** The value the stand-in server holds at [path]. */
    fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        settle()
        return value
    }

    fun snackbar(activity: Activity) = find(activity.window.decorView, Snackbar.SnackbarLayout::class.java)

    /** The latest dialog, while it shows on [activity]. */
    fun dialog(activity: Activity): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /** The latest toast, dialog and the activity's visible views, menu and map, as text. */
    fun screen(activity: Activity): String = buildString {
        appendLine("== ${activity.javaClass.simpleName}" + if (activity.isFinishing) " (finishing)" else "")
        views(activity.window.decorView, this)
        val menu = find(activity.window.decorView, androidx.appcompat.widget.Toolbar::class.java)?.menu ?: shadowOf(activity).optionsMenu
        if (menu != null) {
            val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title.toString() }
            appendLine("menu: $items")
        }
        if (activity is MapsActivity && runCatching { activity.mMap }.isSuccess) {
            val map = activity.mMap
            appendLine("map: camera ${map.cameraPosition.target} zoom ${map.cameraPosition.zoom}")
            map.markers.forEach { appendLine("  marker '${it.title}' at ${it.position}") }
            map.circles.forEach { appendLine("  circle at ${it.center} radius ${it.radius} colour #%08x".format(it.fillColor)) }
        }
        ShadowToast.getTextOfLatestToast()?.let { appendLine("toast: $it") }
        dialog(activity)?.let {
            appendLine("dialog:")
            it.window?.decorView?.let { decor -> views(decor, this, "  ") }
        }
    }

    private fun views(view: View, out: StringBuilder, indent: String = "") {
        if (!view.isShown) return
        val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        when (view) {
            is ProgressBar -> out.appendLine("$indent${name ?: "progress"}: ${view.progress}%")
            is TextView -> if (view.text.isNotEmpty()) out.appendLine("$indent${name ?: view.javaClass.simpleName}: ${view.text}" + if (view is Button) " [button]" else "")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), out, indent)
    }
}
