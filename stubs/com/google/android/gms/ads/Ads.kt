// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): an ad stand-in with no
// network. A rewarded ad always loads; showing it once reports its reward, a second show fails.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
