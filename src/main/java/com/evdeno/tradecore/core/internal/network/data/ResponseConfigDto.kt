/*
 * Models the configuration response: identifiers, global settings per ad source, refresh settings,
 * zones, a debug flag, and event settings read from "sdk_events". Every field is nullable, so a
 * key missing from the JSON becomes null instead of failing the parse.
 */
package com.evdeno.tradecore.core.internal.network.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ResponseConfigDto(
    val id: String?,
    val name: String?,
    val prebid: PrebidGlobalConfigDto?,
    val amazon: AmazonGlobalConfigDto?,
    val gam: GamGlobalConfigDto?,
    val refresh: RefreshConfig?,
    val zones: List<ZoneConfigDto>?,
    val debug: Boolean?,
    @Json(name = "sdk_events") val events: EventsConfig?
) {
    /**
     * Parsed from the "refresh" object, and either field is null when its key is absent.
     */
    @JsonClass(generateAdapter = true)
    data class RefreshConfig(
        val enabled: Boolean?,
        val interval: Int?
    )

    /**
     * Per-event integer settings read from snake_case keys under "sdk_events". Any absent key
     * stays null. ResponseConfigDto_EventsConfigJsonAdapter is written by hand, so codegen skips it.
     */
    @JsonClass(generateAdapter = true, generator = "handwritten")
    data class EventsConfig(
        @Json(name = "app_open") val appOpen: Int?,
        @Json(name = "app_closed") val appClosed: Int?,
        @Json(name = "ad_request") val adRequest: Int?,
        @Json(name = "ad_response") val adResponse: Int?,
        @Json(name = "ad_impression") val adImpression: Int?,
        @Json(name = "sdk_info") val sdkInfo: Int?
    )
}
