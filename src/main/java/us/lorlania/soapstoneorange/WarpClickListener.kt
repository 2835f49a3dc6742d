/*
 * Performs a warp from the "outside your area" Snackbar. It flies the camera to the soapstone and
 * plays a sound with a Lottie animation. Opening the info dialog is left to
 * MediaCompletionListener once the sound ends. It also records the warp time that
 * LocationSuccessListener's cooldown reads, raises the per-user magic counter, and then refreshes
 * achievement and progress state.
 */
package us.lorlania.soapstoneorange

import android.media.MediaPlayer
import android.view.View
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import java.util.Date

class WarpClickListener(
    internal val locationListener: LocationSuccessListener
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = locationListener.clusterListener.activity
        Toast.makeText(activity, "Using warp", Toast.LENGTH_SHORT).show()
        activity.mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(
                locationListener.soapStone.position.latitude!!,
                locationListener.soapStone.position.longitude!!
            ),16f))
        activity.mediaPlayer = MediaPlayer.create(locationListener.clusterListener.activity, R.raw.warp)

        val lottieAnimation = activity
            .findViewById<LottieAnimationView>(R.id.animationView)

        lottieAnimation.visibility = View.VISIBLE

        // The completion listener is attached before playback starts, so the dialog opens only
        // when the sound finishes.
        activity.mediaPlayer!!.setOnCompletionListener(MediaCompletionListener(this, lottieAnimation))
        activity.mediaPlayer!!.start()
        lottieAnimation.playAnimation()
        activity.sharedPreference.save("lastWarp", Date().time)
        // Per-user magic counter, raised by 100 per warp; an unset counter reads 0.
        activity
            .sharedPreference
            .save(
                "totalMagicUsed_" + activity.currentUser?.uid.orEmpty(),
        activity.sharedPreference.getValueInt("totalMagicUsed_" + activity.currentUser?.uid.orEmpty())!!
                    +
                    100
            )
        // This runs after the counter is saved and is followed by the progress bar setup and
        // handler.
        activity.newAchievementStatusCheck()
        activity.initProgressBarProgress()
        activity.progressBarHandler()
    }
}
