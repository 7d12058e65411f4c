package com.evdeno.tradecore.core

import android.content.Context
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.ManagersDI
import com.evdeno.tradecore.core.internal.PluginManager
import com.evdeno.tradecore.core.internal.config.PluginAdConfig
import com.evdeno.tradecore.core.listeners.TradecoreInitializationListener
import com.evdeno.tradecore.core.support.SdkInitWatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The SDK's entry point. initialize loads the remote config, turns the events on that it names,
 * sends the app open event and initializes the plugins; the listener hears once all of them are
 * up, or of the first failure.
 */
object TradecoreSDK {
    private const val VERSION = "1.0.0"
    private val scope = MainScope()

    fun getVersion(): String = VERSION

    /** A call while the SDK is starting or started is ignored. */
    fun initialize(context: Context, listener: TradecoreInitializationListener) {
        if (SdkInitWatcher.initializing || SdkInitWatcher.initialized) return
        SdkInitWatcher.started = true
        SdkInitWatcher.initializing = true
        val appContext = context.applicationContext
        ManagersDI.init(appContext)

        scope.launch {
            val config = ManagersDI.config.loadConfig()
            if (config == null) {
                val message = "No remote config could be loaded."
                LogUtil.e(message)
                SdkInitWatcher.initializing = false
                listener.onSdkFailedToInit(TradecoreError(message))
                return@launch
            }
            ManagersDI.event.setEventConfig(config)
            ManagersDI.advertisingIdManager.refresh()
            ManagersDI.event.sendAppOpenEvent()

            SdkInitWatcher.initListener = listener
            PluginManager.initializePlugins(appContext, PluginAdConfig(config.prebid, config.amazon, config.gam), scope)
        }
    }
}
