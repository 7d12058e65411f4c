/*
 * Reports through the given EventManager that the SDK was not initialized, as an SDK_INFO event
 * serialized by the manager's event builder.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.event.EventBodyFactory
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.EventManager
import com.evdeno.tradecore.core.internal.event.SdkInfoData

internal object SdkNotInitializedEventSender {
    suspend fun send(eventManager: EventManager,
                     transactionId: String, zoneId: String?,
                     error: List<SdkInfoData>
    ) {
        LogUtil.d("EventManager", "Sending sdk is not initialized.")
        val eventBuilder = eventManager.eventBuilder

        // It shares the SDK_INFO type with SdkInfoEventSender but passes no stack id and an empty
        // warning list, so only the supplied errors reach the body.
        val event = eventBuilder.serializeEvent(
            eventType = EventType.SDK_INFO,
            sdk = EventBuilder.createSdkInfo(null, zoneId),
            data = EventBodyFactory.createSdkInfoBody(transactionId, emptyList(), error)
        )

        eventManager.sendEvent(event)
    }
}
