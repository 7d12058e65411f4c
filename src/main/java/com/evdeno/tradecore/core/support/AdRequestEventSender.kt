/*
 * Sends an AD_REQUEST event through the given EventManager, serialized by that manager's event
 * builder.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.event.EventBody
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.EventManager

internal object AdRequestEventSender {
    suspend fun send(
        eventManager: EventManager,
        transactionId: String,
        zoneId: String?
    ) {
        LogUtil.d("EventManager", "Sending ad request event.")
        val eventBuilder = eventManager.eventBuilder

        // No stack id is passed, only the zone id, which may be null, and the body holds just the
        // transaction id.
        val adRequestEvent = eventBuilder.serializeEvent(
            eventType = EventType.AD_REQUEST,
            sdk = EventBuilder.createSdkInfo(null, zoneId),
            data = EventBody.Data(transactionId = transactionId)
        )

        eventManager.sendEvent(adRequestEvent)
    }
}
