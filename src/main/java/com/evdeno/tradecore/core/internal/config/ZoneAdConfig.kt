package com.evdeno.tradecore.core.internal.config

import com.evdeno.tradecore.core.TradecoreSize

/**
 * One zone of the remote config. googleAdManager is null when the zone has no GAM ad unit.
 */
data class ZoneAdConfig(
    val zoneId: String,
    val stackId: String?,
    val googleAdManager: GoogleAdManager?
) {
    data class GoogleAdManager(val adUnitId: String, val sizes: List<TradecoreSize>)
}
