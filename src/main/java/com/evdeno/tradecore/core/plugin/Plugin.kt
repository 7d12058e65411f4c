package com.evdeno.tradecore.core.plugin

import android.content.Context
import com.evdeno.tradecore.core.internal.CustomParamsKeywords
import com.evdeno.tradecore.core.internal.config.PluginAdConfig
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig

/**
 * An ad network plugin. PluginFactory creates it by class name; it sends GlobalEvent.Initialized
 * or GlobalEvent.InitializationFailed once initialize has finished.
 */
interface Plugin {
    val type: Type
    val isInitialized: Boolean

    fun initialize(context: Context, initConfig: PluginAdConfig)

    /** The keywords this plugin adds to an ad request for the zone. */
    suspend fun getKeywords(zoneConfig: ZoneAdConfig): CustomParamsKeywords

    enum class Type { GOOGLE_AD_MANAGER, PREBID, AMAZON }
}
