/*
 * Grants one soapstone when a rewarded ad pays out, refreshes the activity's count display, shows
 * a toast, and then loads the next rewarded ad.
 */
package us.lorlania.soapstoneorange

import android.widget.Toast

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

import us.lorlania.soapstoneorange.rewards.SoapstoneFactory

/**
 * Adds a soapstone once the user has earned the rewarded ad's reward
 */
class RewardEarnedListener(private val dialogListener: RewardDialogListener) : OnUserEarnedRewardListener {

    /**
     * The count is increased through sharedPreference before the view is refreshed, and each
     * earned reward requests exactly one new ad.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        SoapstoneFactory.addSoapstoneToCount(dialogListener.activity.sharedPreference)
        dialogListener.activity.updateSoapstoneCountView()
        Toast.makeText(dialogListener.activity, "+1 Soapstone Added!", Toast.LENGTH_LONG).show()
        dialogListener.activity.loadNewRewardedAd()
    }
}
