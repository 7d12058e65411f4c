/*
 * Sends an SDK_INFO event carrying lists of warnings and errors through the given EventManager,
 * serialized by that manager's event builder.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.event.EventBodyFactory
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.EventManager
import com.evdeno.tradecore.core.internal.event.SdkInfoData

internal object SdkInfoEventSender {
    suspend fun send(
        eventManager: EventManager,
        transactionId: String,
        zoneConfig: ZoneAdConfig?,
        warn: List<SdkInfoData>,
        error: List<SdkInfoData>
    ) {
        LogUtil.d("EventManager", "Sending sdk info event.")
        val eventBuilder = eventManager.eventBuilder

        // When zoneConfig is null, both the stack id and the zone id passed to createSdkInfo are
        // null; warn and error go into the body as given, empty lists included.
        val event = eventBuilder.serializeEvent(
            eventType = EventType.SDK_INFO,
            sdk = EventBuilder.createSdkInfo(zoneConfig?.stackId, zoneConfig?.zoneId),
            data = EventBodyFactory.createSdkInfoBody(transactionId, warn, error)
        )

        eventManager.sendEvent(event)
    }
}
