/*
 * Loads one zone through the rendering plugin and hosts the view it returns. loadAd stores the
 * request, cancels any pending refresh and calls load. load checks that the SDK is initialized and
 * that the zone and a rendering plugin exist, reporting each failure as an event and to the
 * listener. It then gathers every plugin's keywords on the main scope, asks the rendering plugin
 * for a view, swaps it in and posts the next refresh when configured.
 */
package com.evdeno.tradecore.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.evdeno.tradecore.core.internal.AdEventsCallback
import com.evdeno.tradecore.core.internal.AdResponseEventInfo
import com.evdeno.tradecore.core.internal.CustomParamsKeywords
import com.evdeno.tradecore.core.internal.ManagersDI
import com.evdeno.tradecore.core.internal.PluginManager
import com.evdeno.tradecore.core.internal.TradecoreAdViewContext
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.event.SdkInfoData
import com.evdeno.tradecore.core.listeners.TradecoreAdViewListener
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters
import com.evdeno.tradecore.core.parameters.TradecoreStackParameters
import com.evdeno.tradecore.core.parameters.TradecoreZoneParameters
import com.evdeno.tradecore.core.plugin.Plugin
import com.evdeno.tradecore.core.support.SdkInitWatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The view an app places for one zone. Each load gets its own transaction id; when the remote
 * config turns refresh on, the zone is loaded again every interval seconds, counting refreshes.
 */
class TradecoreAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var listener: TradecoreAdViewListener? = null

    private class Request(
        val zoneId: String,
        val keywords: List<CustomParamsKeywords>,
        val zoneParameters: List<TradecoreZoneParameters>,
        val stackParameters: List<TradecoreStackParameters>
    )

    private val scope = MainScope()
    /**
     * The last request given to loadAd; each refresh reloads it, and load does nothing while it is
     * null.
     */
    private var request: Request? = null
    private var zone: ZoneAdConfig? = null
    private var transactionId = ""
    private var customAdUnitId: String? = null
    /**
     * 0 for the load that loadAd starts, then 1, 2 and so on for each refresh; response and
     * impression events carry it.
     */
    private var refreshCount = 0
    private var adView: View? = null
    private val refresh = Runnable {
        refreshCount++
        load()
    }

    fun loadAd(
        zoneId: String,
        keywords: List<CustomParamsKeywords> = emptyList(),
        zoneParameters: List<TradecoreZoneParameters> = emptyList(),
        stackParameters: List<TradecoreStackParameters> = emptyList()
    ) {
        // Drops a timer posted for the previous request, so the new one starts at refresh 0 on its
        // own schedule.
        removeCallbacks(refresh)
        refreshCount = 0
        request = Request(zoneId, keywords, zoneParameters, stackParameters)
        load()
    }

    private fun load() {
        val request = request ?: return
        // A fresh id for each load, refreshes included; the request event, any failure event and
        // later response and impression events use it.
        transactionId = UUID.randomUUID().toString()
        ManagersDI.init(context.applicationContext)

        // No refresh is posted on this path or the next, so the view stays idle until loadAd is
        // called again.
        if (!SdkInitWatcher.initialized) {
            ManagersDI.event.sendIsNotInitializedEvent(
                transactionId, request.zoneId, listOf(SdkInfoData(TAG, "loadAd", NOT_INITIALIZED))
            )
            listener?.onAdFailed(TradecoreError(NOT_INITIALIZED))
            return
        }
        val zone = ManagersDI.config.getZone(request.zoneId)
        val plugin = PluginManager.getRenderingPlugin()
        if (zone == null || plugin == null) {
            val message = if (zone == null) "Zone ${request.zoneId} is not in the remote config." else "No rendering plugin."
            ManagersDI.event.sendSdkInfoEvent(transactionId, zone, emptyList(), listOf(SdkInfoData(TAG, "loadAd", message)))
            listener?.onAdFailed(TradecoreError(message))
            return
        }

        this.zone = zone
        // Only the first GAM zone parameters count; null when there are none or they give no ad
        // unit.
        customAdUnitId = request.zoneParameters.filterIsInstance<TradecoreGamZoneParameters>().firstOrNull()?.adUnitId
        ManagersDI.event.sendAdRequestEvent(transactionId, zone.zoneId)

        scope.launch {
            // Each plugin type that PluginManager has adds its keywords in enum order, after the
            // caller's; getKeywords suspends, so this runs inside the coroutine.
            val pluginKeywords = Plugin.Type.entries.mapNotNull { PluginManager.getPlugin(it) }.map { it.getKeywords(zone) }
            val view = plugin.createViewAndLoadAd(
                TradecoreAdViewContext(
                    context,
                    zone,
                    request.keywords + pluginKeywords,
                    request.zoneParameters,
                    request.stackParameters,
                    listener,
                    AdEventsCallback(WeakReference(this@TradecoreAdView), zone)
                )
            )
            // The old ad view is removed before the new one is added, so only the newest stays.
            removeAllViews()
            addView(view)
            adView = view

            val refreshConfig = ManagersDI.config.config?.refresh
            val interval = refreshConfig?.interval ?: 0
            // The interval is in seconds, so 30 posts the refresh 30000 ms later. A missing
            // config, disabled refresh or an interval of 0 or less schedules nothing; each
            // finished load posts the next, so refreshes chain.
            if (refreshConfig?.enabled == true && interval > 0) {
                removeCallbacks(refresh)
                postDelayed(refresh, interval * 1000L)
            }
        }
    }

    fun pause() {
        adView?.let { PluginManager.getRenderingPlugin()?.pause(it) }
    }

    fun resume() {
        adView?.let { PluginManager.getRenderingPlugin()?.resume(it) }
    }

    /**
     * Nothing is sent before a load has passed the zone check, since zone is null until then.
     */
    internal fun sendAdResponseEvent(info: AdResponseEventInfo) {
        zone?.let { ManagersDI.event.sendAdResponseEvent(transactionId, customAdUnitId, refreshCount, it, info) }
    }

    internal fun sendAdImpressionEvent(info: AdResponseEventInfo) {
        zone?.let { ManagersDI.event.sendAdImpressionEvent(transactionId, customAdUnitId, refreshCount, it, info) }
    }

    companion object {
        private const val TAG = "TradecoreAdView"
        private const val NOT_INITIALIZED = "Tradecore SDK is not initialized."
    }
}
