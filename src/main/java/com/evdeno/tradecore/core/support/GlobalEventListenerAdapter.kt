package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.GlobalEvent
import com.evdeno.tradecore.core.internal.GlobalEventListener
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Equality is based on the wrapped function so a fresh adapter can be used to remove a listener.
class GlobalEventListenerAdapter(private val function: (GlobalEvent) -> Unit) : GlobalEventListener, FunctionAdapter {
    override fun onEvent(event: GlobalEvent) {
        function(event)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Only another GlobalEventListener that is also a FunctionAdapter can be equal. Removal by
        // a fresh adapter depends on this.
        return if (other !is GlobalEventListener || other !is FunctionAdapter) {
            false
        } else functionDelegate == other.functionDelegate
    }

    /**
     * The hash follows the wrapped function to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
