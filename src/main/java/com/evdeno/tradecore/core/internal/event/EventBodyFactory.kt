/*
 * Builds the EventBody.Data payloads for ad response events and SDK diagnostic events from values
 * the caller passes in. Nothing is stored between calls, so the two companion functions can be
 * called in any order and from any thread. The ad response builder splits the response info into
 * one sub-object per demand source. The diagnostic builder turns lists of SdkInfoData into entry
 * lists.
 */
package com.evdeno.tradecore.core.internal.event

import com.evdeno.tradecore.core.internal.AdResponseEventInfo
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig

abstract class EventBodyFactory {
    companion object {

        /**
         * Always builds all three sub-objects. If a source is missing from responseInfo, every
         * field of that sub-object is null, but the sub-object itself is still present.
         */
        fun createAdResponseBody(
            transactionId: String,
            adUnitId: String?,
            refreshCount: Int,
            zone: ZoneAdConfig,
            responseInfo: AdResponseEventInfo
        ): EventBody.Data {
                // An explicit adUnitId wins over the zone's configured one, and the result is null
                // only if both are absent. Note that the GAM errors field is filled from the info
                // value.
                val gam = EventBody.Data.GamResponse(
                    adUnitId = adUnitId ?: zone.googleAdManager?.adUnitId,
                    didLoad = responseInfo.googleAdManager?.didLoad,
                    timeToRespond = responseInfo.googleAdManager?.responseTime,
                    creativeId = responseInfo.googleAdManager?.creativeId,
                    adSize = responseInfo.googleAdManager?.adSize,
                    lineItemId = responseInfo.googleAdManager?.lineItemId,
                    errors = responseInfo.googleAdManager?.info
                )
                // Prebid and Amazon use the same mapping, with bidStatus taken from bidReceived.
                val prebid = EventBody.Data.PrebidResponse(
                    targeting = responseInfo.prebid?.targeting,
                    bidders = responseInfo.prebid?.info,
                    bidStatus = responseInfo.prebid?.bidReceived
                )
                val amazon = EventBody.Data.AmazonResponse(
                    targeting = responseInfo.amazon?.targeting,
                    bidders = responseInfo.amazon?.info,
                    bidStatus = responseInfo.amazon?.bidReceived
                )

                return EventBody.Data(
                    transactionId = transactionId,
                    refresh = refreshCount,
                    gam = gam,
                    prebid = prebid,
                    amazon = amazon
                )
        }

        fun createSdkInfoBody(
            transactionId: String,
            warnings: List<SdkInfoData>,
            errors: List<SdkInfoData>
        ): EventBody.Data {
            // An empty list becomes null rather than an empty list. For example, two warnings and
            // no errors give sdkWarnings with two entries and sdkErrors equal to null.
            val sdkWarnings: List<EventBody.Data.SdkInfoEntry>? =
                if (warnings.isNotEmpty())
                    warnings.map {
                        EventBody.Data.SdkInfoEntry(it.className, it.method, it.message)
                    }
                else
                    null

            val sdkErrors: List<EventBody.Data.SdkInfoEntry>? =
                if (errors.isNotEmpty())
                    errors.map {
                    EventBody.Data.SdkInfoEntry(it.className, it.method, it.message)
                }
            else
                null

            // transactionId is passed by position as the first parameter. All other EventBody.Data
            // fields not named here keep the defaults that EventBody.Data declares.
            return EventBody.Data(
                transactionId,
                sdkWarnings = sdkWarnings,
                sdkErrors = sdkErrors
            )
        }
    }
}
