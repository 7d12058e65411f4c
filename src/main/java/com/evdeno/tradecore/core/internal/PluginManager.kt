/*
 * Creates the known ad plugins by class name, keeps them in a shared list and starts their
 * initialization. Callers can then look plugins up by type or by rendering ability. Class names
 * that yield no plugin are skipped, and when the Prebid one is missing a global event listener
 * stands in for it.
 */
package com.evdeno.tradecore.core.internal

import android.content.Context
import com.evdeno.tradecore.core.GlobalEvent
import com.evdeno.tradecore.core.support.PluginFactory
import com.evdeno.tradecore.core.support.SdkInitWatcher
import com.evdeno.tradecore.core.internal.config.PluginAdConfig
import com.evdeno.tradecore.core.plugin.Plugin
import com.evdeno.tradecore.core.plugin.RenderingPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object PluginManager {

    /**
     * Plugins are created and stored in this order, so the lookups return the first match in it.
     */
    private val pluginClassNames = listOf(
        "com.evdeno.tradecore.google.GoogleAdManagerPlugin",
        "com.evdeno.tradecore.prebid.PrebidPlugin",
        "com.evdeno.tradecore.amazon.AmazonPlugin",
    )

    private val plugins = arrayListOf<Plugin>()

    fun getPlugin(type: Plugin.Type): Plugin? {
        return plugins.firstOrNull { it.type == type }
    }

    fun hasInitializedPlugin(type: Plugin.Type): Boolean {
        return plugins.any { it.type == type && it.isInitialized }
    }

    fun getRenderingPlugin(): RenderingPlugin? {
        return plugins.find { it is RenderingPlugin } as? RenderingPlugin
    }

    fun initializePlugins(
        context: Context,
        initConfig: PluginAdConfig,
        scope: CoroutineScope
    ) {
        // Returns early once any plugin has been added, so a repeat call does not duplicate
        // plugins.
        if (plugins.isNotEmpty()) return

        val pluginInstances = pluginClassNames.mapNotNull { className ->
            val plugin = PluginFactory.createPlugin(className)

            // If prebid plugin is not found, make sure we create a manual event hook
            if (plugin == null && className == "com.evdeno.tradecore.prebid.PrebidPlugin") {
                GlobalEventManager.addGlobalEventListener { event ->
                    handleGlobalEvent(event)
                }
            }

            plugin
        }

        plugins.addAll(pluginInstances)

        // The watcher is given the number of plugins actually created, for example 2 when one
        // class name yields null.
        SdkInitWatcher.startWatching(plugins.size)

        plugins.forEach { plugin ->
            LogUtil.d("PluginManager", "Initializing plugin: ${plugin.type}")

            // GoogleAdManager is initialized in a coroutine on the IO dispatcher
            if(plugin.type == Plugin.Type.GOOGLE_AD_MANAGER) {
                // This is launched asynchronously, so initializePlugins can return before Google
                // Ad Manager finishes initializing. The other plugins initialize on the calling
                // thread.
                scope.launch(Dispatchers.IO) {
                    plugin.initialize(context, initConfig)
                }
            } else {
                plugin.initialize(context, initConfig)
            }
        }
    }

    private fun handleGlobalEvent(event: GlobalEvent) {
        // Stands in for Prebid: each OnBeforeAdLoaded is answered at once with OnAdLoaded for the
        // same ad view, and other events are ignored.
        when (event) {
            is GlobalEvent.OnBeforeAdLoaded -> {
                GlobalEventManager.sendGlobalEvent(GlobalEvent.OnAdLoaded(event.adView))
            }
        }
    }

}
