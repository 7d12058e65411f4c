/*
 * Gives the JSON shape of one posted event for Moshi. The top level holds the event name, time,
 * session, consent and limit-tracking fields, and the App, Sdk, Device and Data sections nest
 * beneath it.
 */
package com.evdeno.tradecore.core.internal.event

import com.squareup.moshi.JsonClass

/**
 * One event as posted to sdk/v1/events. Sections that an event type doesn't fill are null.
 */
@JsonClass(generateAdapter = true)
data class EventBody(
    val event: String,
    val date: String,
    val sessionId: String,
    val allowStorage: Boolean,
    val gppConsent: String?,
    val lmt: Int,
    val app: App?,
    val sdk: Sdk?,
    val device: Device?,
    val data: Data?
) {
    @JsonClass(generateAdapter = true)
    data class App(
        val id: String,
        val name: String,
        val version: String,
        val code: String,
        val storeUrl: String,
        val packageName: String
    )

    /** EventBody_SdkJsonAdapter is written by hand, so codegen skips this class. */
    @JsonClass(generateAdapter = true, generator = "handwritten")
    data class Sdk(
        val name: String,
        val ver: String,
        val plt: String,
        val stack: String?,
        val zone: String?
    )

    @JsonClass(generateAdapter = true)
    data class Device(
        val userAgent: String,
        val type: Int,
        val manufacturer: String,
        val model: String,
        val os: String,
        val osVersion: String,
        val name: String,
        val screenHeight: Int,
        val screenWidth: Int,
        val displayDensity: Float,
        val language: String,
        val carrier: String?,
        val networkCode: String?,
        val connectionType: Int?,
        val maid: String?
    )

    /**
     * Per-load details; transactionId ties an event to its load, and the defaults let each event
     * fill only the sections it has.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        val transactionId: String,
        val refresh: Int? = null,
        val gam: GamResponse? = null,
        val prebid: PrebidResponse? = null,
        val amazon: AmazonResponse? = null,
        val sdkWarnings: List<SdkInfoEntry>? = null,
        val sdkErrors: List<SdkInfoEntry>? = null
    ) {
        /**
         * Every field may be null, and adSize is sent as a string rather than as a size object.
         */
        @JsonClass(generateAdapter = true)
        data class GamResponse(
            val adUnitId: String?,
            val didLoad: Boolean?,
            val timeToRespond: Int?,
            val creativeId: String?,
            val adSize: String?,
            val lineItemId: String?,
            val errors: String?
        )

        /**
         * Same shape as AmazonResponse: targeting, bidders and bid status, each of which may be
         * null.
         */
        @JsonClass(generateAdapter = true)
        data class PrebidResponse(val targeting: String?, val bidders: String?, val bidStatus: Boolean?)

        @JsonClass(generateAdapter = true)
        data class AmazonResponse(val targeting: String?, val bidders: String?, val bidStatus: Boolean?)

        /**
         * Mirrors SdkInfoData, one entry per warning or error, in either the sdkWarnings or the
         * sdkErrors list.
         */
        @JsonClass(generateAdapter = true)
        data class SdkInfoEntry(val className: String, val method: String, val message: String)
    }
}
