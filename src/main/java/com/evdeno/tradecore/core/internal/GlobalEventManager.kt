package com.evdeno.tradecore.core.internal

import com.evdeno.tradecore.core.GlobalEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The bus between plugins and ad views. Listeners may add, remove and send while an event is
 * being delivered; each send reaches the listeners registered when it started.
 */
object GlobalEventManager {

    private val listeners = CopyOnWriteArrayList<GlobalEventListener>()

    fun addGlobalEventListener(listener: GlobalEventListener) {
        listeners.add(listener)
    }

    /** Removes one listener equal to the given one. */
    fun removeGlobalListener(listener: GlobalEventListener) {
        listeners.remove(listener)
    }

    fun sendGlobalEvent(event: GlobalEvent) {
        listeners.forEach { it.onEvent(event) }
    }
}
