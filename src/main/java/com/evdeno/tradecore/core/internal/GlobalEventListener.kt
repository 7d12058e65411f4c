package com.evdeno.tradecore.core.internal

import com.evdeno.tradecore.core.GlobalEvent

/**
 * A fun interface, so a lambda or a function reference converts to it; the converted listener
 * equals another made from the same function, which lets a fresh one remove it.
 */
fun interface GlobalEventListener {
    fun onEvent(event: GlobalEvent)
}
