/*
 * Plain data holder for one ad event, with an optional section for each ad source: Google Ad
 * Manager, Prebid and Amazon.
 */
package com.evdeno.tradecore.core.internal

data class AdResponseEventInfo(
    val googleAdManager: GoogleAdManagerInfo? = null,
    val prebid: PrebidInfo? = null,
    val amazon: AmazonInfo? = null,
) {

    /**
     * responseTime is nullable here, though AdEventsCallback always fills it in.
     */
    data class GoogleAdManagerInfo(
        val adUnitId: String,
        val didLoad: Boolean,
        val responseTime: Int?,
        val lineItemId: String?,
        val creativeId: String?,
        val adSize: String?,
        val info: String?
    )

    data class PrebidInfo(
        val targeting: String?,
        val info: String,
        val bidReceived: Boolean,
    )

    data class AmazonInfo(
        val targeting: String?,
        val info: String,
        val bidReceived: Boolean,
    )
}
