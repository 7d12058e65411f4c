/*
 * Tracks SDK initialization by listening to global events. startWatching registers a listener that
 * counts plugin Initialized events, and once the count reaches the expected number of plugins it
 * marks the SDK initialized, notifies initListener and unregisters itself. A single
 * InitializationFailed event instead reports the failure and unregisters. Removal wraps the stored
 * lambda in a new GlobalEventListenerAdapter, which matches the registered adapter because
 * adapters compare by their wrapped function.
 */
package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.GlobalEvent
import com.evdeno.tradecore.core.TradecoreError
import com.evdeno.tradecore.core.internal.GlobalEventManager
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.listeners.TradecoreInitializationListener

object SdkInitWatcher {
    var globalListener: ((GlobalEvent) -> Unit)? = null

    var initializing: Boolean = false
    var initialized: Boolean = false
    var started: Boolean = false

    var initListener: TradecoreInitializationListener? = null
    var initializedCount: Int = 0

    // Counts plugin initialization events until all plugins are up, or stops at the first failure.
    fun startWatching(pluginsCount: Int) {
        globalListener = { event: GlobalEvent ->
            handleGlobalEvent(pluginsCount, event)
        }
        GlobalEventManager.addGlobalEventListener(GlobalEventListenerAdapter(globalListener!!))
    }

    private fun handleGlobalEvent(pluginsCount: Int, event: GlobalEvent) {
        if (event is GlobalEvent.Initialized) {
            // With pluginsCount 3, the third Initialized event makes the count equal and completes
            // initialization.
            initializedCount++
            if (initializedCount == pluginsCount) {
                initialized = true
                LogUtil.i("SDK initialized successfully")
                initListener?.onSdkInit()

                initializing = false
                // Clearing the listener after the callback keeps it from being notified again by
                // this watcher.
                initListener = null
                globalListener?.let {
                    GlobalEventManager.removeGlobalListener(GlobalEventListenerAdapter(it))
                }
            }
            return
        }

        if (event is GlobalEvent.InitializationFailed) {
            val message = "Failed to init plugin: ${event.pluginType}"
            LogUtil.e(message)
            initListener?.onSdkFailedToInit(TradecoreError(message))

            initializing = false
            initListener = null
            globalListener?.let {
                GlobalEventManager.removeGlobalListener(GlobalEventListenerAdapter(it))
            }
        }
    }
}
