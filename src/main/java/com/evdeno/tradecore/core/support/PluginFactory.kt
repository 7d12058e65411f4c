package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.plugin.Plugin

internal object PluginFactory {
    /**
     * Creates the plugin with the given class name, or returns null when that plugin isn't part
     * of the app.
     */
    fun createPlugin(className: String): Plugin? = try {
        Class.forName(className).getDeclaredConstructor().newInstance() as? Plugin
    } catch (e: ClassNotFoundException) {
        LogUtil.d("PluginFactory", "Plugin not found: $className")
        null
    }
}
