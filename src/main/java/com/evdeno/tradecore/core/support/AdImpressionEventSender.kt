/*
 * Sends an AD_IMPRESSION event through the given EventManager, using that manager's own event
 * builder to serialize it; the call suspends until sendEvent returns.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.AdResponseEventInfo
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.event.EventBodyFactory
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.EventManager

internal object AdImpressionEventSender {
    suspend fun send(
        eventManager: EventManager,
        transactionId: String,
        adUnitId: String?,
        refreshCount: Int,
        zoneAdConfig: ZoneAdConfig,
        responseEventInfo: AdResponseEventInfo
    ) {
        LogUtil.d("EventManager", "Sending ad impression event.")
        val eventBuilder = eventManager.eventBuilder

        // The body comes from the same createAdResponseBody call that the ad response event uses,
        // so both events carry the same fields and differ only in event type; stack and zone ids
        // come from zoneAdConfig.
        val event = eventBuilder.serializeEvent(
            eventType = EventType.AD_IMPRESSION,
            sdk = EventBuilder.createSdkInfo(
                zoneAdConfig.stackId,
                zoneAdConfig.zoneId
            ),
            data = EventBodyFactory.createAdResponseBody(
                transactionId,
                adUnitId,
                refreshCount,
                zoneAdConfig,
                responseEventInfo
            )
        )

        eventManager.sendEvent(event)
    }
}
