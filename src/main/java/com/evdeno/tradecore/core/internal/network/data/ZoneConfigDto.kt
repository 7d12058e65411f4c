/*
 * One zone as the config JSON gives it, with the ad unit under ad_unit_id; ConfigManager drops
 * zones without an id.
 */
package com.evdeno.tradecore.core.internal.network.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ZoneConfigDto(
    val id: String?,
    val stack: String?,
    val gam: Gam?
) {
    @JsonClass(generateAdapter = true)
    data class Gam(
        @Json(name = "ad_unit_id") val adUnitId: String?,
        val sizes: List<Size>?
    )

    @JsonClass(generateAdapter = true)
    data class Size(val width: Int, val height: Int)
}
