/*
 * Creates Google Ad Manager banner views, builds their ad requests from keywords, zone parameters
 * and stack parameters, and reports load, click, impression and failure results back to the
 * caller. createViewAndLoadAd makes the view, attaches a SafeGamListener, sets the ad unit id and
 * sizes, and starts the load. The listener joins the global event bus. When the SDK reports a
 * load, the listener publishes OnBeforeAdLoaded. It reports success only when an OnAdLoaded event
 * for its own view comes back on the bus, possibly after a SetPrebidSize resize. The bus, the
 * process-wide MobileAds request configuration and the listener's companion field are shared by
 * every view this plugin creates.
 */
package com.evdeno.tradecore.google

import android.content.Context
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.evdeno.tradecore.core.GlobalEvent
import com.evdeno.tradecore.core.TradecoreAd
import com.evdeno.tradecore.core.TradecoreError
import com.evdeno.tradecore.core.TradecoreSize
import com.evdeno.tradecore.core.internal.AdEventsCallback
import com.evdeno.tradecore.core.internal.CustomParamsKeywords
import com.evdeno.tradecore.core.internal.GlobalEventManager
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.TradecoreAdViewContext
import com.evdeno.tradecore.core.internal.config.PluginAdConfig
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.listeners.TradecoreAdViewListener
import com.evdeno.tradecore.core.parameters.TradecoreGamStackParameters
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters
import com.evdeno.tradecore.core.parameters.TradecoreStackParameters
import com.evdeno.tradecore.core.parameters.TradecoreZoneParameters
import com.evdeno.tradecore.core.plugin.Plugin
import com.evdeno.tradecore.core.plugin.RenderingPlugin
import java.lang.ref.WeakReference

class GoogleAdManagerPlugin : RenderingPlugin {
    companion object {
        private const val TAG = "GoogleAdManagerPlugin"
    }

    /**
     * Stays false until the MobileAds initialization callback runs, which can be after initialize
     * has returned.
     */
    override var isInitialized = false
    override val type = Plugin.Type.GOOGLE_AD_MANAGER

    /**
     * Always returns an Empty collection, which applyKeywords skips, so this plugin adds no
     * keywords of its own.
     */
    override suspend fun getKeywords(zoneConfig: ZoneAdConfig): CustomParamsKeywords {
        return CustomParamsKeywords.Empty("")
    }

    /**
     * Initialization is asynchronous. The flag and the Initialized global event are both set from
     * the SDK's completion callback.
     */
    override fun initialize(context: Context, initConfig: PluginAdConfig) {
        MobileAds.initialize(context) {
            isInitialized = true
            GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(type))
        }
    }

    /**
     * Returns the view at once. The load outcome arrives later through SafeGamListener. adParams
     * merges every keyword collection's string map in order, so a later duplicate key wins:
     * "k"="a" followed by "k"="b" leaves "k"="b".
     */
    override fun createViewAndLoadAd(context: TradecoreAdViewContext): View {
        val adParams: MutableMap<String, String?> = LinkedHashMap()
        context.keywords.forEach { keyword -> adParams.putAll(keyword.toStringMap()) }

        val gamAdView = AdManagerAdView(context.context)
        val gamConfig = context.zoneConfig.googleAdManager

        // Without GAM config the view is returned with no listener, no ad unit id and no load, so
        // the caller gets no ad callbacks for it.
        if (gamConfig == null) {
            LogUtil.e("Remote config for GAM shouldn't be null!")
            return gamAdView
        }

        // responseInfo is still null before loadAd; the loaded event sets it on the ad.
        val ad = TradecoreAd(context.zoneConfig.zoneId, adParams, gamAdView.responseInfo)
        // The listener registers on the global bus in its constructor, before loadAd runs, so no
        // event for this view can arrive unheard. It holds the view only weakly, so the bus
        // registration does not keep the view alive.
        gamAdView.adListener = SafeGamListener(
            WeakReference(gamAdView),
            ad,
            context.usersListener,
            context.adResponseEvent
        )

        // Only the first GAM zone parameter entry counts here, matching the lookup in
        // applyZoneParameters.
        val gamZoneParameters =
            context.zoneParameters.firstOrNull { it is TradecoreGamZoneParameters } as? TradecoreGamZoneParameters
        // A zone-level ad unit id overrides the one from the remote config
        if (gamZoneParameters?.adUnitId != null) {
            gamAdView.adUnitId = gamZoneParameters.adUnitId
        } else {
            gamAdView.adUnitId = gamConfig.adUnitId
        }

        // Each configured width and height pair becomes an AdSize, and the view may serve any of
        // them.
        val sizes = gamConfig.sizes.map { AdSize(it.width, it.height) }
        gamAdView.setAdSizes(*sizes.toTypedArray())
        val adRequest = createAdRequest(context)
        gamAdView.loadAd(adRequest)
        return gamAdView
    }

    /**
     * Builds the request from keywords first, then zone parameters, so both feed targeting into
     * the same builder.
     */
    private fun createAdRequest(context: TradecoreAdViewContext): AdManagerAdRequest {
        // create Ad Request
        val adRequestBuilder = AdManagerAdRequest.Builder()
        applyKeywords(adRequestBuilder, context.keywords)
        applyZoneParameters(adRequestBuilder, context.zoneParameters)
        // Sets the test device ids on the process-wide MobileAds request configuration rather than
        // on this builder, so they also apply to later requests. It runs before loadAd so this
        // request is covered.
        applyStackParameters(context.stackParameters)

        return adRequestBuilder.build()
    }

    /**
     * A Simple collection adds one value per key, an Array collection adds a list of values per
     * key, and an Empty collection adds nothing.
     */
    private fun applyKeywords(
        adRequestBuilder: AdManagerAdRequest.Builder,
        keywordCollections: List<CustomParamsKeywords>
    ) {
        keywordCollections.forEach { keywords ->
            when (keywords) {
                is CustomParamsKeywords.Simple -> keywords.value.forEach { (key, value) ->
                    adRequestBuilder.addCustomTargeting(key, value)
                }
                is CustomParamsKeywords.Array -> keywords.value.forEach { (key, values) ->
                    adRequestBuilder.addCustomTargeting(key, values)
                }
                is CustomParamsKeywords.Empty -> Unit
            }
        }
    }

    /**
     * A null list or no GAM entry leaves the builder untouched. For each custom targeting entry
     * the single value is preferred, the value list is used only when the single value is null,
     * and an entry with both null is skipped.
     */
    private fun applyZoneParameters(
        adRequestBuilder: AdManagerAdRequest.Builder,
        zoneParameters: List<TradecoreZoneParameters>?
    ) {
        zoneParameters
            ?.firstOrNull { it is TradecoreGamZoneParameters }
            ?.let { it as TradecoreGamZoneParameters }
            ?.let { zoneParameter ->
                zoneParameter.customTargeting?.forEach { customTargetingParameter ->
                    customTargetingParameter.value?.let { value ->
                        adRequestBuilder.addCustomTargeting(customTargetingParameter.key, value)
                    } ?: customTargetingParameter.values?.let { values ->
                        adRequestBuilder.addCustomTargeting(customTargetingParameter.key, values)
                    }
                }
                zoneParameter.keywords?.forEach { keyword -> adRequestBuilder.addKeyword(keyword) }
                zoneParameter.categoryExclusions?.forEach { category ->
                    adRequestBuilder.addCategoryExclusion(
                        category
                    )
                }
                zoneParameter.contentUrl?.let { url -> adRequestBuilder.setContentUrl(url) }
                zoneParameter.publisherProvidedId?.let { value ->
                    adRequestBuilder.setPublisherProvidedId(
                        value
                    )
                }
                // The AdMob extras bundle is attached as network extras for AdMobAdapter.
                zoneParameter.adMobExtras?.let { bundle ->
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                }
            }
    }

    /**
     * Only the first GAM stack parameter is read. Null testDevices leaves the global configuration
     * as it is. Otherwise the current configuration is copied with only the test device ids
     * replaced.
     */
    private fun applyStackParameters(stackParameters: List<TradecoreStackParameters>) {
        stackParameters
            .firstOrNull { it is TradecoreGamStackParameters }
            ?.let { it as TradecoreGamStackParameters }
            ?.testDevices
            ?.let { testDevices ->
                val requestConfig = MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(testDevices)
                    .build()
                MobileAds.setRequestConfiguration(requestConfig)
            }
    }

    /**
     * Bridges SDK callbacks and the global bus for one view and one load.
     */
    class SafeGamListener(
        val adViewReference: WeakReference<View>,
        val tradecoreAd: TradecoreAd,
        val listener: TradecoreAdViewListener?,
        val adEventsCallback: AdEventsCallback
    ) : AdListener() {
        companion object {
            /** The last SetPrebidSize for a non-GAM view that a listener answered, held weakly. */
            private var answeredPrebidSize = WeakReference<GlobalEvent>(null)
        }

        /**
         * Stored once so that the same object is passed to both addGlobalEventListener and
         * removeGlobalListener.
         */
        val globalListener = ::onGlobalEvent
        private val startTime: Long

        init {
            // Registered before the load starts and removed when this view's OnAdLoaded arrives,
            // the load fails or the view has been collected, so every load keeps a listener on the
            // global bus until one of those happens.
            GlobalEventManager.addGlobalEventListener(globalListener)
            // Captured just before loadAd. Response and impression durations are milliseconds
            // since this point, truncated to Int.
            startTime = System.currentTimeMillis()
        }

        private fun onGlobalEvent(event: GlobalEvent) {
            // The view is held weakly. Once it is collected no event can match it, so the next
            // event takes the listener off the bus.
            if (adViewReference.get() == null) {
                GlobalEventManager.removeGlobalListener(globalListener)
                return
            }
            when (event) {
                is GlobalEvent.OnAdLoaded -> {
                    // Events for other views are ignored, so each listener reports only its own
                    // view.
                    if (event.adView == adViewReference.get()) {
                        LogUtil.d(TAG, "Handling OnAdLoaded event")
                        if (event.adView is AdManagerAdView) {
                            tradecoreAd.responseInfo = event.adView.responseInfo
                            // A null ad size leaves tradecoreAd.adSize null.
                            event.adView.adSize.let { adSize ->
                                tradecoreAd.adSize = adSize?.let { TradecoreSize(it.width, it.height) }
                            }
                        }
                        sendAdResponseEvent(true, "Ad loaded", adViewReference)
                        // The user callback is queued on the view's message queue rather than run
                        // inside the bus dispatch.
                        event.adView.post {
                            listener?.onAdLoaded(tradecoreAd)
                        }
                        // Leaving the bus here means a later OnAdLoaded for the same view is not
                        // reported twice.
                        GlobalEventManager.removeGlobalListener(globalListener)
                    }
                }
                is GlobalEvent.SetPrebidSize -> {
                    LogUtil.d(TAG, "Handling SetPrebidSize event")
                    // If the view is an AdManagerAdView, it is resized to the single size from the
                    // event before OnAdLoaded is re-sent. A non-GAM view gets OnAdLoaded re-sent
                    // unchanged, by the first listener that the event reaches. A GAM view that
                    // belongs to another listener is left for that listener.
                    val adView = event.adView
                    // Resizing to the single prebid size and re-sending OnAdLoaded routes this
                    // view back through the OnAdLoaded branch above.
                    if (adView is AdManagerAdView && adView == adViewReference.get()) {
                        LogUtil.d(TAG, "Applying keywords")
                        adView.setAdSizes(AdSize(event.width, event.height))
                        GlobalEventManager.sendGlobalEvent(GlobalEvent.OnAdLoaded(adView))
                    } else {
                        // With two listeners and a SetPrebidSize for a non-GAM view X, the first
                        // listener stores the event and sends OnAdLoaded(X). The second sees the
                        // same instance stored and does nothing.
                        if (adView !is AdManagerAdView && answeredPrebidSize.get() !== event) {
                            answeredPrebidSize = WeakReference(event)
                            LogUtil.d(TAG, "AdView is not AdManagerAdView. Can't set ad sizes.")
                            GlobalEventManager.sendGlobalEvent(GlobalEvent.OnAdLoaded(adView))
                        }
                    }
                }
                else -> Unit
            }
        }

        private fun sendAdImpressionEvent() {
            // The line item and creative ids come from the response extras. They and the sizes are
            // null if the view was collected or is not an AdManagerAdView. Sizes are joined as
            // "300x250, 320x50".
            val gamAdView = adViewReference.get() as? AdManagerAdView
            val responseInfo: ResponseInfo? = gamAdView?.responseInfo
            adEventsCallback.onAdImpression(
                (System.currentTimeMillis() - startTime).toInt(),
                responseInfo?.responseExtras?.getString("line_item_id"),
                responseInfo?.responseExtras?.getString("creative_id"),
                gamAdView?.adSizes?.joinToString { "${it.width}x${it.height}" }
            )
        }


        /**
         * Reports success or failure with the elapsed time, the GAM identifiers from the current
         * response and the given info text.
         */
        private fun sendAdResponseEvent(
            success: Boolean,
            info: String,
            adViewReference: WeakReference<View>
        ) {
            val gamAdView = adViewReference.get() as? AdManagerAdView
            val responseInfo: ResponseInfo? = gamAdView?.responseInfo
            adEventsCallback.onAdResponse(
                success,
                (System.currentTimeMillis() - startTime).toInt(),
                responseInfo?.responseExtras?.getString("line_item_id"),
                responseInfo?.responseExtras?.getString("creative_id"),
                gamAdView?.adSizes?.joinToString { "${it.width}x${it.height}" },
                info
            )
        }

        override fun onAdClicked() {
            super.onAdClicked()
            listener?.onAdClicked(tradecoreAd)
        }

        override fun onAdClosed() {
            super.onAdClosed()
            listener?.onAdClosed(tradecoreAd)
        }

        /**
         * Leaving the bus first stops any later event from being handled for this view. The caller
         * receives a TradecoreError carrying the SDK message.
         */
        override fun onAdFailedToLoad(gamError: LoadAdError) {
            super.onAdFailedToLoad(gamError)
            val originalError = TradecoreError(gamError.message)
            GlobalEventManager.removeGlobalListener(globalListener)
            sendAdResponseEvent(false, gamError.message, adViewReference)
            listener?.onAdFailed(originalError)
        }

        /**
         * The user listener is told before the impression metrics are sent.
         */
        override fun onAdImpression() {
            super.onAdImpression()
            listener?.onAdImpression(tradecoreAd)
            sendAdImpressionEvent()
        }

        /**
         * The SDK load does not notify the user directly. It only publishes OnBeforeAdLoaded, and
         * nothing is published if the view has been collected.
         */
        override fun onAdLoaded() {
            super.onAdLoaded()
            adViewReference.get()?.let { adView ->
                GlobalEventManager.sendGlobalEvent(
                    GlobalEvent.OnBeforeAdLoaded(
                        adView
                    )
                )
            }
        }

        override fun onAdOpened() {
            super.onAdOpened()
            listener?.onAdOpened(tradecoreAd)
        }
    }

    /**
     * Only AdManagerAdView instances are paused. Any other view is logged and left running.
     */
    override fun pause(view: View) {
        if (view is AdManagerAdView) {
            view.pause()
        } else {
            LogUtil.e("Can't pause view. It's not AdManagerAdView.")
        }
    }

    /**
     * As with pause, only an AdManagerAdView is resumed, and any other view is just logged.
     */
    override fun resume(view: View) {
        if (view is AdManagerAdView) {
            view.resume()
        } else {
            LogUtil.e("Can't resume view. It's not AdManagerAdView.")
        }
    }
}
