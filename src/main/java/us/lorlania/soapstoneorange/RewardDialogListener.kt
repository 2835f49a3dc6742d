package us.lorlania.soapstoneorange

import android.content.DialogInterface

/**
 * The reward dialog's VIEW AD button: shows the loaded rewarded ad.
 */
class RewardDialogListener(val activity: MapsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.mRewardedAd?.show(activity, RewardEarnedListener(this))
    }
}
