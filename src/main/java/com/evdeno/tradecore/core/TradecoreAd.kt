package com.evdeno.tradecore.core

import com.google.android.gms.ads.ResponseInfo

/**
 * A loaded ad as the app's TradecoreAdViewListener sees it. adSize is set once the ad has loaded.
 */
class TradecoreAd(
    val zoneId: String,
    val params: Map<String, String?>,
    val responseInfo: ResponseInfo?
) {
    var adSize: TradecoreSize? = null
}
