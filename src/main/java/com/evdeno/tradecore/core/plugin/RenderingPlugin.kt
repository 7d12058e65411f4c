package com.evdeno.tradecore.core.plugin

import android.view.View
import com.evdeno.tradecore.core.internal.TradecoreAdViewContext

/**
 * A plugin that renders ads: it creates the ad's view and starts its load.
 */
interface RenderingPlugin : Plugin {
    fun createViewAndLoadAd(context: TradecoreAdViewContext): View
    fun pause(view: View)
    fun resume(view: View)
}
