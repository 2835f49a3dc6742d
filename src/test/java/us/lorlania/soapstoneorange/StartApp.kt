package us.lorlania.soapstoneorange

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (see README): opens a screen of the app the way a user does and prints what
 * it shows, then after each step of -Dapp.steps. Not part of the test suite.
 *
 *   -Dapp.activity=MapsActivity    the screen to open (a class of the app)
 *   -Dapp.extras="lat=45.5;used=true;msg=Hi"   intent extras (numbers with a dot are doubles)
 *   -Dapp.location=45.52,-122.67   the device's location; -Dapp.permission=denied refuses it
 *   -Dapp.user=you@example.com     signed in before the start
 *   -Dapp.data=file.json           data the stand-in server holds (added to stubs/firebase-database.json)
 *   -Dapp.steps="tap:barFabAdd,menu:app_bar_list,marker:0,map:45.5,-122.6,camera:45.5,-122.6,17,
 *                dialog:positive,snackbar,back,wait:300,next"
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost.resetServer(System.getProperty("app.data")?.takeIf { it.isNotBlank() }?.let { File(it).readText() })
        val location = System.getProperty("app.location")?.takeIf { it.isNotBlank() }?.split(",")?.map { it.trim().toDouble() }
        AppHost.device(location?.get(0), location?.get(1), System.getProperty("app.permission") != "denied")
        System.getProperty("app.user")?.takeIf { it.isNotBlank() }?.let { FirebaseAuth.getInstance().signInWithEmail(it) }

        val type = Class.forName("us.lorlania.soapstoneorange." + (System.getProperty("app.activity") ?: "MapsActivity").ifBlank { "MapsActivity" })
        val intent = Intent(AppHost.app, type)
        System.getProperty("app.extras")?.split(";")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.contains(".") && value.toDoubleOrNull() != null -> intent.putExtra(key, value.toDouble())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val stack = mutableListOf(AppHost.start(type as Class<Activity>, intent).get() to intent)
        println(AppHost.screen(stack.last().first))

        val steps = Regex(",(?=[a-z]+(:|,|$))").split(System.getProperty("app.steps") ?: "").filter { it.isNotBlank() }
        for (step in steps) {
            val (verb, arg) = (step.trim().split(":", limit = 2) + "").let { it[0] to it[1] }
            step(stack, verb, arg)
            AppHost.settle()
            while (stack.size > 1 && stack.last().first.isFinishing) {
                val (done, startedWith) = stack.removeAt(stack.size - 1)
                val result = shadowOf(done)
                shadowOf(stack.last().first).receiveResult(startedWith, result.resultCode, result.resultIntent)
                AppHost.settle()
            }
            println("-- $step")
            println(AppHost.screen(stack.last().first))
        }
    }

    private fun step(stack: MutableList<Pair<Activity, Intent>>, verb: String, arg: String) {
        val activity = stack.last().first
        val numbers by lazy { arg.split(",").map { it.trim().toDouble() } }
        when (verb) {
            "tap" -> (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id(arg))
                ?: activity.findViewById(id(arg))).performClick()
            "type" -> activity.findViewById<android.widget.EditText>(id(arg.substringBefore("="))).setText(arg.substringAfter("="))
            "menu" -> if (arg == "app_bar_sign_out") AppHost.recreating { shadowOf(activity).clickMenuItem(id(arg)) }
                else shadowOf(activity).clickMenuItem(id(arg))
            "marker" -> (activity as MapsActivity).mMap.let { it.clickMarker(it.markers[arg.toInt()]) }
            "map" -> (activity as MapsActivity).mMap.clickMap(LatLng(numbers[0], numbers[1]))
            "camera" -> (activity as MapsActivity).mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(numbers[0], numbers[1]), numbers[2].toFloat()))
            "dialog" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(
                mapOf("positive" to DialogInterface.BUTTON_POSITIVE, "negative" to DialogInterface.BUTTON_NEGATIVE)[arg] ?: DialogInterface.BUTTON_NEUTRAL
            ).performClick()
            "snackbar" -> AppHost.snackbar(activity)?.findViewById<View>(com.google.android.material.R.id.snackbar_action)?.performClick()
            "back" -> activity.onBackPressed()
            "wait" -> shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
            "next" -> {
                val next = shadowOf(activity).nextStartedActivity ?: return
                println("started: $next")
                val component = next.component ?: AppHost.app.packageManager.resolveActivity(next, 0)?.activityInfo?.let {
                    android.content.ComponentName(it.packageName, it.name)
                } ?: return
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<Activity>
                stack.add(Robolectric.buildActivity(type, Intent(next)).setup().get() to next)
            }
        }
    }

    private fun id(name: String) = AppHost.app.resources.getIdentifier(name, "id", AppHost.app.packageName)
        .takeIf { it != 0 } ?: AppHost.app.resources.getIdentifier(name, "id", "android")
}
