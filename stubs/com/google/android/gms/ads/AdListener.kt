// Stand-in for Google Mobile Ads (an ad service, not served here): the ad listener and the types
// it is told about.
package com.google.android.gms.ads

import android.os.Bundle

abstract class AdListener {
    open fun onAdClicked() = Unit
    open fun onAdClosed() = Unit
    open fun onAdFailedToLoad(error: LoadAdError) = Unit
    open fun onAdImpression() = Unit
    open fun onAdLoaded() = Unit
    open fun onAdOpened() = Unit
}

class LoadAdError(val code: Int, val message: String)

class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"
}

/** What the ad server said of a filled request: its line item and creative, in responseExtras. */
class ResponseInfo(val responseExtras: Bundle)
