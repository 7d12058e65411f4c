/*
 * Sends an AD_RESPONSE event through the given EventManager, serialized by that manager's event
 * builder; the call suspends until sendEvent returns.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.AdResponseEventInfo
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.event.EventBodyFactory
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.EventManager

internal object AdResponseEventSender {
    suspend fun send(
        eventManager: EventManager,
        transactionId: String,
        adUnitId: String?,
        refreshCount: Int,
        zoneAdConfig: ZoneAdConfig,
        responseInfo: AdResponseEventInfo
    ) {
        LogUtil.d("EventManager", "Sending ad response event.")
        val eventBuilder = eventManager.eventBuilder

        // Stack and zone ids for the SDK block come from zoneAdConfig, and createAdResponseBody
        // builds the body from the transaction id, ad unit id, refresh count, config and response
        // info, exactly as for the impression event.
        val event = eventBuilder.serializeEvent(
            eventType = EventType.AD_RESPONSE,
            sdk = EventBuilder.createSdkInfo(
                zoneAdConfig.stackId,
                zoneAdConfig.zoneId
            ),
            data = EventBodyFactory.createAdResponseBody(
                transactionId,
                adUnitId,
                refreshCount,
                zoneAdConfig,
                responseInfo
            )
        )

        eventManager.sendEvent(event)
    }
}
