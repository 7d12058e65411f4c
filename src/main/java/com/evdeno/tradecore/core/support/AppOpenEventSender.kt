/*
 * Sends the app open event through the given EventManager.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.event.EventManager

internal object AppOpenEventSender {
    suspend fun send(eventManager: EventManager) {
        LogUtil.d("EventManager", "Sending app open event.")

        // The event comes from a dedicated builder method rather than from serializeEvent.
        val event = eventManager.eventBuilder.buildAppOpenEvent()

        eventManager.sendEvent(event)
    }
}
