/*
 * Robolectric tests of the SDK's rules. They cover which analytics events are sent under each
 * server flag, how Moshi adapters read the events config and the Sdk body, the network code and
 * device name that EventBuilder reports, when SdkInitWatcher calls its listener, how global event
 * listeners and plugins react, and how the GAM plugin builds its AdManagerAdView. start resets the
 * SDK, points NetworkClient at a local TradecoreServer and initializes ManagersDI. Events are
 * checked by the event field the server received.
 */
package com.evdeno.tradecore

import android.app.Activity
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import com.evdeno.tradecore.core.GlobalEvent
import com.evdeno.tradecore.core.TradecoreAdView
import com.evdeno.tradecore.core.TradecoreSize
import com.evdeno.tradecore.core.internal.AdEventsCallback
import com.evdeno.tradecore.core.internal.GlobalEventListener
import com.evdeno.tradecore.core.internal.GlobalEventManager
import com.evdeno.tradecore.core.internal.ManagersDI
import com.evdeno.tradecore.core.internal.PluginManager
import com.evdeno.tradecore.core.internal.TradecoreAdViewContext
import com.evdeno.tradecore.core.internal.config.PluginAdConfig
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.event.EventBody
import com.evdeno.tradecore.core.internal.event.EventBodyFactory
import com.evdeno.tradecore.core.internal.event.EventBuilder
import com.evdeno.tradecore.core.internal.event.SdkInfoData
import com.evdeno.tradecore.core.internal.network.data.ResponseConfigDto
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters.CustomTargeting
import com.evdeno.tradecore.core.plugin.Plugin
import com.evdeno.tradecore.core.support.GlobalEventListenerAdapter
import com.evdeno.tradecore.core.support.NetworkClient
import com.evdeno.tradecore.core.support.SdkInitWatcher
import com.evdeno.tradecore.google.GoogleAdManagerPlugin
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import kotlinx.coroutines.MainScope
import localserver.TradecoreServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.ref.WeakReference
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class TradecoreRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().build()
    private val server = TradecoreServer(File("stubs/localserver/tradecore_config.json"))
    /**
     * The zone used throughout: GAM ad unit /1/config with one 320x50 size, which is the fallback
     * when no zone parameter overrides it.
     */
    private val zone = ZoneAdConfig("home_top", "stack", ZoneAdConfig.GoogleAdManager("/1/config", listOf(TradecoreSize(320, 50))))

    @Before
    fun start() {
        resetSdk()
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        ManagersDI.init(app)
    }

    @After
    fun stop() {
        server.close()
        System.clearProperty(NetworkClient.BASE_URL_PROPERTY)
    }

    /**
     * Parses a ResponseConfigDto from JSON that holds only sdk_events, or from an empty object
     * when events is null.
     */
    private fun config(events: String?) = moshi.adapter(ResponseConfigDto::class.java)
        .fromJson("""{${events?.let { "\"sdk_events\":$it" } ?: ""}}""")!!

    private fun sendEveryEvent() = ManagersDI.event.run {
        sendAppOpenEvent()
        sendAppClosedEvent()
        sendAdRequestEvent("t", "home_top")
        sendAdResponseEvent("t", null, 0, zone, com.evdeno.tradecore.core.internal.AdResponseEventInfo())
        sendAdImpressionEvent("t", null, 0, zone, com.evdeno.tradecore.core.internal.AdResponseEventInfo())
        sendSdkInfoEvent("t", zone, emptyList(), listOf(SdkInfoData("C", "m", "info")))
        sendIsNotInitializedEvent("t", "home_top", listOf(SdkInfoData("C", "m", "not initialized")))
    }

    /**
     * Waits for at least count events, then sleeps 300 ms so that extra events get time to arrive,
     * and returns the sorted types before clearing the list.
     */
    private fun receivedTypes(count: Int): List<String> {
        waitFor { server.events.size >= count }
        Thread.sleep(300)
        return server.events.map { JSONObject(it).getString("event") }.sorted().also { server.events.clear() }
    }

    @Test
    fun eventFlagsOnlyOneTurnsAnEventOnAndNotInitializedIsAlwaysSent() {
        // With no config, only the not initialized event is expected, and it arrives with type
        // sdk_info.
        sendEveryEvent()
        assertEquals(listOf("sdk_info"), receivedTypes(1))

        // Only flag 1 turns an event on: app_closed 0 and ad_request 2 stay off, and sdk_info
        // arrives twice, once from sendSdkInfoEvent and once from the not initialized event.
        ManagersDI.event.setEventConfig(config("""{"app_open":1,"app_closed":0,"ad_request":2,"ad_response":1,"ad_impression":1,"sdk_info":1}"""))
        sendEveryEvent()
        assertEquals(listOf("ad_impression", "ad_response", "app_open", "sdk_info", "sdk_info"), receivedTypes(5))

        // A config without sdk_events turns everything off again except not initialized.
        ManagersDI.event.setEventConfig(config(null))
        sendEveryEvent()
        assertEquals(listOf("sdk_info"), receivedTypes(1))
    }

    @Test
    fun theEventsConfigAdapterSkipsUnknownKeysKeepsNullsAndTakesTheLastRepeat() {
        // An unknown nested key is skipped, an explicit null stays null, and of the two ad_request
        // entries the last one, 1, wins.
        val events = config("""{"future":{"a":[1]},"app_open":null,"ad_request":0,"ad_request":1}""").events!!
        assertNull(events.appOpen)
        assertEquals(1, events.adRequest)
        assertNull(events.sdkInfo)
    }

    @Test
    fun theSdkAdapterRequiresNameVersionAndPlatformAndWritesStackAndZoneAsNull() {
        val adapter = moshi.adapter(EventBody.Sdk::class.java)
        // name, ver and plt are required: a missing plt or a null name throws JsonDataException,
        // while the unknown key x is ignored.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"name":"T","ver":"1"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"name":null,"ver":"1","plt":"A"}""") }
        assertEquals(EventBody.Sdk("T", "1", "A", null, "z"), adapter.fromJson("""{"x":1,"name":"T","ver":"1","plt":"A","zone":"z"}"""))
        // With serializeNulls, a null stack and zone are written out as null rather than left out.
        assertEquals("""{"name":"T","ver":"1","plt":"A","stack":null,"zone":null}""",
            adapter.serializeNulls().toJson(EventBody.Sdk("T", "1", "A", null, null)))
    }

    @Test
    fun sdkInfoListsBecomeAbsentWhenEmpty() {
        // The empty warnings list becomes null in the body, while the non-empty errors list is
        // kept as entries.
        val body = EventBodyFactory.createSdkInfoBody("t", emptyList(), listOf(SdkInfoData("C", "m", "e")))
        assertNull(body.sdkWarnings)
        assertEquals(listOf(EventBody.Data.SdkInfoEntry("C", "m", "e")), body.sdkErrors)
    }

    @Test
    fun theNetworkCodeIsSplitAfterThreeDigitsAndTheDeviceNameCapitalized() {
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        val builder = EventBuilder(app)
        // A six-digit operator string is split after three digits, and a three-digit one gives
        // null.
        telephony.setNetworkOperator("310260")
        assertEquals("310-260", builder.getNetworkCode())
        telephony.setNetworkOperator("310")
        assertNull(builder.getNetworkCode())

        // capitalize raises only the first letter and leaves the empty string as it is; deviceName
        // is expected not to repeat the manufacturer when the model already begins with it.
        assertEquals("Samsung SM-A", EventBuilder.capitalize("samsung SM-A"))
        assertEquals("", EventBuilder.capitalize(""))
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Google Pixel")
        assertEquals("Google Pixel", EventBuilder.deviceName)
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("SM-A")
        assertEquals("Samsung SM-A", EventBuilder.deviceName)
    }

    @Test
    fun theInitWatcherCompletesAtTheExactPluginCountAndStopsAtAFailure() {
        val listener = RecordingListener()
        SdkInitWatcher.initListener = listener
        // Watching for two plugins: the listener is called only when the second Initialized event
        // arrives, and initialized then turns true.
        SdkInitWatcher.startWatching(2)
        GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(Plugin.Type.GOOGLE_AD_MANAGER))
        assertTrue(listener.calls.isEmpty())
        GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(Plugin.Type.PREBID))
        assertEquals(listOf("init"), listener.calls)
        assertTrue(SdkInitWatcher.initialized)

        resetSdk()
        SdkInitWatcher.initListener = listener
        SdkInitWatcher.startWatching(2)
        // After a failure, initFailed is reported once with the plugin's name; later Initialized
        // events, even a duplicate that brings the count to two, neither call init nor set
        // initialized.
        GlobalEventManager.sendGlobalEvent(GlobalEvent.InitializationFailed(Plugin.Type.PREBID))
        GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(Plugin.Type.GOOGLE_AD_MANAGER))
        GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(Plugin.Type.GOOGLE_AD_MANAGER))
        assertEquals(listOf("init", "initFailed Failed to init plugin: PREBID"), listener.calls)
        assertEquals(false, SdkInitWatcher.initialized)
    }

    @Test
    fun aFreshAdapterRemovesAListenerAndAbsentPrebidAnswersBeforeLoadedWithLoaded() {
        val seen = mutableListOf<GlobalEvent>()
        val record = { event: GlobalEvent -> seen.add(event); Unit }
        // Removing with a new adapter around the same lambda removes the first one, so adapters
        // are expected to compare equal by their wrapped function.
        GlobalEventManager.addGlobalEventListener(GlobalEventListenerAdapter(record))
        GlobalEventManager.removeGlobalListener(GlobalEventListenerAdapter(record))
        GlobalEventManager.sendGlobalEvent(GlobalEvent.Initialized(Plugin.Type.AMAZON))
        assertTrue(seen.isEmpty())

        // With an all-null PluginAdConfig, GoogleAdManagerPlugin renders and PREBID is absent;
        // OnBeforeAdLoaded then also yields OnAdLoaded for the same view.
        PluginManager.initializePlugins(app, PluginAdConfig(null, null, null), MainScope())
        assertTrue(PluginManager.getRenderingPlugin() is GoogleAdManagerPlugin)
        assertNull(PluginManager.getPlugin(Plugin.Type.PREBID))
        val view = View(app)
        GlobalEventManager.addGlobalEventListener { seen.add(it) }
        GlobalEventManager.sendGlobalEvent(GlobalEvent.OnBeforeAdLoaded(view))
        assertEquals(setOf(GlobalEvent.OnBeforeAdLoaded(view), GlobalEvent.OnAdLoaded(view)), seen.toSet())
    }

    /**
     * Builds an ad view through GoogleAdManagerPlugin for a fresh TradecoreAdView host, using the
     * given zone config, GAM parameters and listener.
     */
    private fun gamView(zoneConfig: ZoneAdConfig, parameters: List<TradecoreGamZoneParameters>, listener: RecordingListener): View {
        val host = TradecoreAdView(Robolectric.buildActivity(Activity::class.java).setup().get())
        return GoogleAdManagerPlugin().createViewAndLoadAd(TradecoreAdViewContext(
            app, zoneConfig, emptyList(), parameters, emptyList(), listener, AdEventsCallback(WeakReference(host), zoneConfig)))
    }

    @Test
    fun theGamPluginPrefersZoneParametersAndSingleValuesAndNeedsGamConfig() {
        val listener = RecordingListener()
        // pos has both a single value and a list, and the log expects the single value to win;
        // tags has only a list, which is joined with commas.
        val targeting = listOf(CustomTargeting("pos", value = "top", values = listOf("a", "b")), CustomTargeting("tags", values = listOf("a", "b")))
        val view = gamView(zone, listOf(TradecoreGamZoneParameters(adUnitId = "/1/zone", customTargeting = targeting)), listener) as AdManagerAdView
        assertEquals("/1/zone", view.adUnitId)
        assertTrue(ShadowLog.getLogsForTag("AdManagerAdView").single().msg.contains("targeting={pos=top, tags=a,b}"))
        assertEquals("/1/config", (gamView(zone, emptyList(), listener) as AdManagerAdView).adUnitId)

        // Without a GAM config the view gets an empty ad unit id and no listener, and it logs no
        // load, so the count stays at two.
        val bare = gamView(zone.copy(googleAdManager = null), emptyList(), listener) as AdManagerAdView
        assertEquals("" to null, bare.adUnitId to bare.adListener)
        assertEquals(2, ShadowLog.getLogsForTag("AdManagerAdView").size)
    }

    @Test
    fun prebidSizesApplyToTheirOwnGamViewAndFailedLoadsUnsubscribe() {
        val listener = RecordingListener()
        val (own, second) = List(2) { gamView(zone, emptyList(), listener) as AdManagerAdView }
        val other = AdManagerAdView(app)
        val plain = View(app)
        val loaded = mutableListOf<View>()
        GlobalEventManager.addGlobalEventListener { if (it is GlobalEvent.OnAdLoaded) loaded.add(it.adView) }

        // other, an AdManagerAdView the plugin did not create, gets no OnAdLoaded, while plain, a
        // non-GAM view, does.
        GlobalEventManager.sendGlobalEvent(GlobalEvent.SetPrebidSize(other, 300, 250))
        GlobalEventManager.sendGlobalEvent(GlobalEvent.SetPrebidSize(plain, 300, 250))
        GlobalEventManager.sendGlobalEvent(GlobalEvent.SetPrebidSize(own, 300, 250))
        assertEquals(listOf(plain, own), loaded)
        // Only own takes 300x250, while second keeps the zone's 320x50.
        assertEquals(listOf("300x250", "320x50"), listOf(own, second).map { it.adSizes!!.single().toString() })

        // An empty ad unit id makes the load fail; the failure message stays the listener's last
        // call even after a later OnAdLoaded for the same view.
        val failing = gamView(zone, listOf(TradecoreGamZoneParameters(adUnitId = "")), listener)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        GlobalEventManager.sendGlobalEvent(GlobalEvent.OnAdLoaded(failing))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("failed No fill for ad unit ''.", listener.calls.last())
    }
}
