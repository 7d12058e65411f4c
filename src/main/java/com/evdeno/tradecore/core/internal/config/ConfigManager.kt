package com.evdeno.tradecore.core.internal.config

import com.evdeno.tradecore.core.TradecoreSize
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.network.data.ResponseConfigDto
import com.evdeno.tradecore.core.support.NetworkClient
import com.evdeno.tradecore.core.support.StorageManager
import com.squareup.moshi.Moshi

/**
 * Fetches the remote config and keeps the last one that parsed in storage, for the times the
 * server can't be reached.
 */
internal class ConfigManager(
    private val storage: StorageManager,
    private val network: NetworkClient
) {
    private val adapter = Moshi.Builder().build().adapter(ResponseConfigDto::class.java)

    /** The config in force, or null before one was loaded. */
    var config: ResponseConfigDto? = null
        private set

    private var zones: List<ZoneAdConfig> = emptyList()

    /** Returns the fetched config, else the stored one, else null. */
    suspend fun loadConfig(): ResponseConfigDto? {
        val fetched = network.get(CONFIG_PATH)
        val fetchedConfig = fetched?.let(::parse)
        if (fetchedConfig != null) {
            storage.putString(KEY_CONFIG, fetched)
        } else {
            LogUtil.d(TAG, "Remote config unavailable, using the stored one.")
        }
        val loaded = fetchedConfig ?: storage.getString(KEY_CONFIG)?.let(::parse) ?: return null
        config = loaded
        zones = loaded.zones.orEmpty().mapNotNull { zone ->
            val gam = zone.gam?.adUnitId?.let { adUnitId ->
                ZoneAdConfig.GoogleAdManager(adUnitId, zone.gam.sizes.orEmpty().map { TradecoreSize(it.width, it.height) })
            }
            zone.id?.let { ZoneAdConfig(it, zone.stack, gam) }
        }
        return loaded
    }

    fun getZone(zoneId: String): ZoneAdConfig? = zones.firstOrNull { it.zoneId == zoneId }

    private fun parse(json: String): ResponseConfigDto? = try {
        adapter.fromJson(json)
    } catch (e: Exception) {
        LogUtil.e("Can't parse the remote config: ${e.message}")
        null
    }

    companion object {
        private const val TAG = "ConfigManager"
        private const val CONFIG_PATH = "sdk/v1/config"
        private const val KEY_CONFIG = "remote_config"
    }
}
