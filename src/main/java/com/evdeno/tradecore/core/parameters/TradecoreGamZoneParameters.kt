package com.evdeno.tradecore.core.parameters

import android.os.Bundle

/**
 * Google Ad Manager parameters for one load. adUnitId overrides the zone's configured ad unit.
 */
class TradecoreGamZoneParameters(
    val adUnitId: String? = null,
    val customTargeting: List<CustomTargeting>? = null,
    val keywords: List<String>? = null,
    val categoryExclusions: List<String>? = null,
    val contentUrl: String? = null,
    val publisherProvidedId: String? = null,
    val adMobExtras: Bundle? = null
) : TradecoreZoneParameters {

    /**
     * One targeting key with a single value or a list of values; the single value wins when both
     * are set.
     */
    class CustomTargeting(val key: String, val value: String? = null, val values: List<String>? = null)
}
