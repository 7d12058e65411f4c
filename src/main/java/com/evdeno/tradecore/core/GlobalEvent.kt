package com.evdeno.tradecore.core

import android.view.View
import com.evdeno.tradecore.core.plugin.Plugin

/**
 * Events that plugins and ad views exchange on the GlobalEventManager bus.
 */
abstract class GlobalEvent {
    data class Initialized(val pluginType: Plugin.Type) : GlobalEvent()
    data class InitializationFailed(val pluginType: Plugin.Type) : GlobalEvent()
    data class OnBeforeAdLoaded(val adView: View) : GlobalEvent()
    data class OnAdLoaded(val adView: View) : GlobalEvent()
    data class SetPrebidSize(val adView: View, val width: Int, val height: Int) : GlobalEvent()
}
