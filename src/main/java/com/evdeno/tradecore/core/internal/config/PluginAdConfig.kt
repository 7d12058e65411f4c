package com.evdeno.tradecore.core.internal.config

import com.evdeno.tradecore.core.internal.network.data.AmazonGlobalConfigDto
import com.evdeno.tradecore.core.internal.network.data.GamGlobalConfigDto
import com.evdeno.tradecore.core.internal.network.data.PrebidGlobalConfigDto

/**
 * The remote config's global sections that the plugins are initialized with.
 */
class PluginAdConfig internal constructor(
    internal val prebid: PrebidGlobalConfigDto?,
    internal val amazon: AmazonGlobalConfigDto?,
    internal val gam: GamGlobalConfigDto?
)
