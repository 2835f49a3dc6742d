// Stand-in for Google Play services location (com.google.android.gms.location): a device
// stand-in whose last location is the newest one Android's LocationManager knows, or null.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

/** The answer comes ANSWER_MS after the request, as from another process. */
class FusedLocationProviderClient internal constructor(private val context: Context) {
    val lastLocation: Task<Location>
        @SuppressLint("MissingPermission")
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val newest = manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            val answer = TaskCompletionSource<Location>()
            Handler(Looper.getMainLooper()).postDelayed({ answer.setResult(newest) }, ANSWER_MS)
            return answer.task
        }

    private companion object {
        const val ANSWER_MS = 100L
    }
}
