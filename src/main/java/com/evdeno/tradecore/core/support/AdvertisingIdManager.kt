package com.evdeno.tradecore.core.support

import android.content.Context
import com.evdeno.tradecore.core.internal.LogUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the device's advertising id info, read from Google Play services off the main thread.
 */
internal class AdvertisingIdManager(private val context: Context) {
    data class AdvertisingInfo(val advertisingId: String?, val isLimitAdTrackingEnabled: Boolean)

    @Volatile
    private var info: AdvertisingInfo? = null

    /** The last info read, or null when Google Play services couldn't give one. */
    fun getAdvertisingInfo(): AdvertisingInfo? = info

    suspend fun refresh() = withContext(Dispatchers.IO) {
        info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).let { AdvertisingInfo(it.id, it.isLimitAdTrackingEnabled) }
        } catch (e: Exception) {
            LogUtil.d("AdvertisingIdManager", "No advertising id: ${e.message}")
            null
        }
    }
}
