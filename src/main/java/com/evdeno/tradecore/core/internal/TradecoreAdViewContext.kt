package com.evdeno.tradecore.core.internal

import android.content.Context
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.listeners.TradecoreAdViewListener
import com.evdeno.tradecore.core.parameters.TradecoreStackParameters
import com.evdeno.tradecore.core.parameters.TradecoreZoneParameters

/**
 * What a rendering plugin needs to create one ad view and load it.
 */
class TradecoreAdViewContext internal constructor(
    val context: Context,
    val zoneConfig: ZoneAdConfig,
    val keywords: List<CustomParamsKeywords>,
    val zoneParameters: List<TradecoreZoneParameters>,
    val stackParameters: List<TradecoreStackParameters>,
    val usersListener: TradecoreAdViewListener?,
    internal val adResponseEvent: AdEventsCallback
)
