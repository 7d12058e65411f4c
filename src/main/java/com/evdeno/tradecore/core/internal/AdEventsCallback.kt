/*
 * Builds ad response and impression event payloads for one zone and passes them to the owning ad
 * view. The Google Ad Manager part comes from each call's arguments plus the zone's ad unit id.
 * The Prebid and Amazon parts come from the mutable properties, so callers set those before events
 * fire.
 */
package com.evdeno.tradecore.core.internal

import com.evdeno.tradecore.core.TradecoreAdView
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import java.lang.ref.WeakReference

class AdEventsCallback internal constructor(
    private val viewReference: WeakReference<TradecoreAdView>,
    private val zone: ZoneAdConfig,
) {

    /**
     * Attached as-is to every later event, and sent as null until set; the same holds for
     * amazonInfo.
     */
    var prebidInfo: AdResponseEventInfo.PrebidInfo? = null
    var amazonInfo: AdResponseEventInfo.AmazonInfo? = null

    fun onAdResponse(
        loadedSuccessfully: Boolean,
        responseTime: Int,
        lineItemId: String?,
        creativeId: String?,
        adSize: String?,
        info: String
    ) {
        // A zone with no Google Ad Manager config or ad unit id gives an empty string rather than
        // null.
        val adUnitId = zone.googleAdManager?.adUnitId.orEmpty()
        val eventInfo = AdResponseEventInfo(
            googleAdManager = AdResponseEventInfo.GoogleAdManagerInfo(
                adUnitId,
                loadedSuccessfully,
                responseTime,
                lineItemId,
                creativeId,
                adSize,
                info
            ),
            prebid = prebidInfo,
            amazon = amazonInfo
        )

        // The view is held weakly, so nothing is sent once it has been collected.
        viewReference.get()?.sendAdResponseEvent(eventInfo)
    }

    fun onAdImpression(
        responseTime: Int,
        lineItemId: String?,
        creativeId: String?,
        adSize: String?
    ) {
        // An impression always reports didLoad as true and carries no info text.
        val eventInfo = AdResponseEventInfo(
            googleAdManager = AdResponseEventInfo.GoogleAdManagerInfo(
                adUnitId = zone.googleAdManager?.adUnitId.orEmpty(),
                didLoad = true,
                responseTime = responseTime,
                lineItemId = lineItemId,
                creativeId = creativeId,
                adSize = adSize,
                info = null
            ),
            prebid = prebidInfo,
            amazon = amazonInfo
        )

        viewReference.get()?.sendAdImpressionEvent(eventInfo)
    }

}
