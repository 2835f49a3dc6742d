/*
 * When the warp sound finishes, reaches through the warp and location listeners to open the
 * soapstone's info dialog, then hides the Lottie animation view.
 */
package us.lorlania.soapstoneorange

import android.media.MediaPlayer
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class MediaCompletionListener(
    private val warpListener: WarpClickListener,
    private val lottieAnimation: LottieAnimationView
): MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        warpListener.locationListener.clusterListener.activity.showSoapstoneInfoDialog(warpListener.locationListener.soapStone)
        lottieAnimation.visibility = View.INVISIBLE
    }

}
