/*
 * Sends an APP_CLOSED event through the given EventManager.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.event.EventManager

object AppClosedEventSender {
    internal suspend fun send(eventManager: EventManager) {
        LogUtil.d("EventManager", "Sending app closed event.")
        val eventBuilder = eventManager.eventBuilder

        // Only the event type is passed, so sdk and data take whatever defaults serializeEvent
        // declares.
        val event = eventBuilder.serializeEvent(
            eventType = EventType.APP_CLOSED
        )

        eventManager.sendEvent(event)
    }
}
