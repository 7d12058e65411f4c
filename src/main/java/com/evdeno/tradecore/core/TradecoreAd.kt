package com.evdeno.tradecore.core

import com.google.android.gms.ads.ResponseInfo

/**
 * A loaded ad as the app's TradecoreAdViewListener sees it. adSize and responseInfo are set once the
 * ad has loaded.
 */
class TradecoreAd(
    val zoneId: String,
    val params: Map<String, String?>,
    var responseInfo: ResponseInfo?
) {
    var adSize: TradecoreSize? = null
}
