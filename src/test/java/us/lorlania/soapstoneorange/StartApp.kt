package us.lorlania.soapstoneorange

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.slider.Slider
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
 *   -Dapp.steps="tap:barFabAdd,menu:app_bar_list,menu:home,marker:0,map:45.5,-122.6,camera:45.5,-122.6,17,
 *                dialog:positive,snackbar,back,wait:300,next,open:ListActivity,rate:0,up,type:etCustom1=Hi,pick:spinner=2"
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
        val stack = mutableListOf<Pair<ActivityController<Activity>, Intent>>()
        push(stack, intent)
        println(AppHost.screen(stack.last().first.get()))

        val steps = Regex(",(?=[a-z]+:|(next|snackbar|back)(,|$))").split(System.getProperty("app.steps") ?: "").filter { it.isNotBlank() }
        for (step in steps) {
            val (verb, arg) = (step.trim().split(":", limit = 2) + "").let { it[0] to it[1] }
            step(stack, verb, arg)
            AppHost.settle()
            answerPermissionRequest(stack.last().first)
            while (stack.size > 1 && stack.last().first.get().isFinishing) {
                val (done, startedWith) = stack.removeAt(stack.size - 1)
                val result = shadowOf(done.get())
                shadowOf(stack.last().first.get()).receiveResult(startedWith, result.resultCode, result.resultIntent)
                AppHost.settle()
            }
            println("-- $step")
            println(AppHost.screen(stack.last().first.get()))
        }
    }

    /** Opens a screen of the app (a controller follows its activity when the app recreates it). */
    private fun push(stack: MutableList<Pair<ActivityController<Activity>, Intent>>, intent: Intent, type: String = intent.component!!.className) {
        @Suppress("UNCHECKED_CAST")
        stack.add(AppHost.start(Class.forName(type) as Class<Activity>, Intent(intent)) to intent)
        answerPermissionRequest(stack.last().first)
    }

    /**
     * The device's part of a permission request: the user answers as the device's permissions
     * stand (AppHost.device), and the screen resumes when the request's dialog is gone.
     */
    private val answered = mutableSetOf<Any>()
    private fun answerPermissionRequest(controller: ActivityController<Activity>) {
        val request = shadowOf(controller.get()).lastRequestedPermission ?: return
        if (!answered.add(request)) return
        val results = request.requestedPermissions.map { AppHost.app.checkSelfPermission(it) }.toIntArray()
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        controller.pause().resume()
        AppHost.settle()
    }

    private fun step(stack: MutableList<Pair<ActivityController<Activity>, Intent>>, verb: String, arg: String) {
        val activity = stack.last().first.get()
        val numbers by lazy { arg.split(",").map { it.trim().toDouble() } }
        // A view of the open dialog or sheet first, then of the screen.
        val roots = listOfNotNull(AppHost.dialog(activity)?.window?.decorView, activity.window.decorView)
        fun view(name: String) = roots.firstNotNullOfOrNull { it.findViewById<View>(id(name)) }
        when (verb) {
            // A tap lands on the view, or on the row or item that holds it.
            "tap" -> view(arg)?.let { view ->
                generateSequence(view) { it.parent as? View }.first { it.isClickable || it.parent !is View }.performClick()
            }
            "type" -> (view(arg.substringBefore("=")) as android.widget.EditText).setText(arg.substringAfter("="))
            // A spinner's item as the user picks it from the drop-down, or a slider's value.
            "pick" -> when (val view = view(arg.substringBefore("="))) {
                is Slider -> view.value = arg.substringAfter("=").toFloat()
                is android.widget.AdapterView<*> -> view.setSelection(arg.substringAfter("=").toInt())
            }
            "menu" -> (if (arg == "home") android.R.id.home else id(arg)).let {
                if (arg == "app_bar_sign_out") AppHost.recreating { shadowOf(activity).clickMenuItem(it) } else shadowOf(activity).clickMenuItem(it)
            }
            "marker" -> (activity as MapsActivity).mMap.let { it.clickMarker(it.markers[arg.toInt()]) }
            "map" -> (activity as MapsActivity).mMap.clickMap(LatLng(numbers[0], numbers[1]))
            "camera" -> (activity as MapsActivity).mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(numbers[0], numbers[1]), numbers[2].toFloat()))
            "dialog" -> (AppHost.dialog(activity) as AlertDialog).getButton(
                mapOf("positive" to DialogInterface.BUTTON_POSITIVE, "negative" to DialogInterface.BUTTON_NEGATIVE)[arg] ?: DialogInterface.BUTTON_NEUTRAL
            ).performClick()
            "snackbar" -> AppHost.snackbar(activity)?.findViewById<View>(com.google.android.material.R.id.snackbar_action)?.performClick()
            "back" -> AppHost.dialog(activity)?.onBackPressed() ?: activity.onBackPressed()
            "wait" -> shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
            "next" -> {
                val next = shadowOf(activity).nextStartedActivity ?: return
                println("started: $next")
                push(stack, next, next.component?.className ?: AppHost.app.packageManager.resolveActivity(next, 0)?.activityInfo?.name ?: return)
            }
            // Another screen of the app, with the signed-in user's uid as the app bar passes it.
            "open" -> push(stack, Intent(AppHost.app, Class.forName("us.lorlania.soapstoneorange.$arg"))
                .putExtra("uid", FirebaseAuth.getInstance().currentUser?.uid))
            // Another user, on another device, rates the soapstone of a marker as the app writes a rating.
            "rate" -> {
                val map = activity as MapsActivity
                val item = map.mClusterManager!!.renderer.getClusterItem(map.mMap.markers[arg.substringBefore(",").toInt()])!!
                FirebaseDatabase.getInstance().getReference("markers/${item.markerId}").runTransaction(object : Transaction.Handler {
                    override fun doTransaction(currentData: MutableData) = Transaction.success(currentData.apply {
                        value = getValue(LatLngWrapper::class.java)!!.apply {
                            votes = votes!! + 1
                            (if (arg.endsWith("down")) votersDown else votersUp)["another-device-user"] = true
                            hasVoted["another-device-user"] = true
                        }
                    })

                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
                })
            }
        }
    }

    private fun id(name: String) = AppHost.app.resources.getIdentifier(name, "id", AppHost.app.packageName)
        .takeIf { it != 0 } ?: AppHost.app.resources.getIdentifier(name, "id", "android")
}
