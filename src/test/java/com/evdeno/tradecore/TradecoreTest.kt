/*
 * Robolectric tests that drive the ad SDK against a local stub server and check two things: the
 * listener callbacks and the JSON events the server records. Before each test, the SDK's static
 * state is reset and NetworkClient's base URL property is pointed at the server, before anything
 * touches the SDK. Most tests call startSdk first and then load zones through an ad view that
 * reports to the same RecordingListener. The server answers on other threads and results are
 * posted to the main thread, so assertions on server events come after waitFor pumps the main
 * looper.
 */
package com.evdeno.tradecore

import android.app.Activity
import com.evdeno.tradecore.core.TradecoreAdView
import com.evdeno.tradecore.core.TradecoreSDK
import com.evdeno.tradecore.core.internal.CustomParamsKeywords
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters
import com.evdeno.tradecore.core.support.NetworkClient
import localserver.TradecoreServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class TradecoreTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own server,
     * configured from the stub config file.
     */
    private val server = TradecoreServer(File("stubs/localserver/tradecore_config.json"))
    /**
     * One object serves as both the init listener and the ad view listener, so its calls list
     * interleaves both kinds in the order they happened.
     */
    private val listener = RecordingListener()
    private lateinit var screen: ActivityController<Activity>

    @Before
    fun start() {
        // Runs before initialize; otherwise the previous test's initialized flags and listeners
        // would make initialize skip or misreport.
        resetSdk()
        // Set before any SDK call so all SDK requests reach the local server; a test may override
        // it before starting.
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        // setup() drives the activity to resumed, which the background test later reverses with
        // pause and stop.
        screen = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun stop() {
        server.close()
        // Cleared so the next test in the same JVM does not inherit this server's address.
        System.clearProperty(NetworkClient.BASE_URL_PROPERTY)
    }

    private fun startSdk() {
        TradecoreSDK.initialize(screen.get(), listener)
        // Both "init" and "initFailed" start with "init", so this returns on success and on
        // failure alike.
        waitFor { listener.calls.any { it.startsWith("init") } }
    }

    /**
     * Parses every recorded body on each call, so repeated calls inside waitFor see events that
     * arrived since.
     */
    private fun events(type: String) = server.events.map(::JSONObject).filter { it.getString("event") == type }

    /**
     * Set as the content view so the ad view is attached to the activity's window before it loads.
     */
    private fun adView() = TradecoreAdView(screen.get()).also {
        it.listener = listener
        screen.get().setContentView(it)
    }

    @Test
    fun startingTheSdkLoadsTheConfigSendsAppOpenAndInitializesGam() {
        startSdk()
        // Exactly one callback: a successful start reports nothing but init.
        assertEquals(listOf("init"), listener.calls)
        waitFor { events("app_open").isNotEmpty() }
        // single() also asserts that starting sends app_open only once.
        val appOpen = events("app_open").single()
        assertEquals(screen.get().packageName, appOpen.getJSONObject("app").getString("id"))
        assertEquals("Android", appOpen.getJSONObject("device").getString("os"))
    }

    @Test
    fun startingWithoutAnyConfigFails() {
        // The extra path segment makes the config unreachable, so initialize reports the failure
        // through the listener instead of init.
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl + "missing/")
        startSdk()
        assertEquals(listOf("initFailed No remote config could be loaded."), listener.calls)
    }

    @Test
    fun loadingAZoneSendsRequestResponseAndImpressionAndTellsTheListener() {
        startSdk()
        // The zone name is resolved through the remote config; the expected unit below is what the
        // stub config yields for home_top.
        adView().loadAd("home_top", listOf(CustomParamsKeywords.Simple(mapOf("section" to "news"))))
        waitFor { events("ad_impression").isNotEmpty() && events("ad_response").isNotEmpty() }

        // Order matters: init, then loaded with the served 320x50 size, then impression.
        assertEquals(listOf("init", "loaded TradecoreSize(width=320, height=50)", "impression"), listener.calls)
        // The one ad_request's transactionId must reappear in both the response and the
        // impression, tying the three events to one load.
        val transactionId = events("ad_request").single().getJSONObject("data").getString("transactionId")
        for (type in listOf("ad_response", "ad_impression")) {
            val data = events(type).single().getJSONObject("data")
            assertEquals(transactionId, data.getString("transactionId"))
            val gam = data.getJSONObject("gam")
            assertEquals("/6499/news/home_top", gam.getString("adUnitId"))
            assertTrue(gam.getBoolean("didLoad"))
            assertTrue(gam.getInt("timeToRespond") >= 0)
            assertTrue(gam.getString("lineItemId").startsWith("li-"))
            assertTrue(gam.getString("creativeId").startsWith("cr-"))
            // adSize lists every size requested, comma-separated, while the loaded ad reports only
            // the one that filled.
            assertEquals("320x50, 300x250", gam.getString("adSize"))
        }
    }

    @Test
    fun aFailedLoadTellsTheListenerAndSendsTheErrorWithTheCustomAdUnit() {
        startSdk()
        // An empty adUnitId in the zone parameters replaces the configured unit; the stub server
        // answers it with a no-fill error.
        adView().loadAd("home_top", zoneParameters = listOf(TradecoreGamZoneParameters(adUnitId = "")))
        waitFor { events("ad_response").isNotEmpty() }

        assertEquals("failed No fill for ad unit ''.", listener.calls.last())
        val gam = events("ad_response").single().getJSONObject("data").getJSONObject("gam")
        assertEquals(false, gam.getBoolean("didLoad"))
        assertEquals("", gam.getString("adUnitId"))
        assertEquals("No fill for ad unit ''.", gam.getString("errors"))
    }

    @Test
    fun anUnknownZoneOrALoadBeforeTheSdkIsUpFailsWithAnSdkInfoEvent() {
        // Before startSdk the load fails at once, so the assertion needs no waitFor.
        adView().loadAd("home_top")
        assertEquals("failed Tradecore SDK is not initialized.", listener.calls.last())
        startSdk()
        adView().loadAd("sidebar")
        assertEquals("failed Zone sidebar is not in the remote config.", listener.calls.last())

        // Each of the two failures sends its own sdk_info event; the set comparison ignores the
        // order they arrive in.
        waitFor { events("sdk_info").size == 2 }
        val messages = events("sdk_info").map { it.getJSONObject("data").getJSONArray("sdkErrors").getJSONObject(0).getString("message") }
        assertEquals(setOf("Tradecore SDK is not initialized.", "Zone sidebar is not in the remote config."), messages.toSet())
        // Neither failing load gets as far as an ad request.
        assertTrue(events("ad_request").isEmpty())
    }

    @Test
    fun theAppGoingToTheBackgroundSendsAppClosed() {
        startSdk()
        // Pausing then stopping the only activity puts the app in the background.
        screen.pause().stop()
        waitFor { events("app_closed").isNotEmpty() }
        assertEquals(1, events("app_closed").size)
    }

    @Test
    fun pauseResumeReachTheGamViewAndRefreshReloadsCounting() {
        startSdk()
        val view = adView()
        // Loading the same view twice gives two responses, both counted with refresh 0.
        view.loadAd("article_inline")
        view.loadAd("article_inline")
        waitFor { events("ad_response").size == 2 }
        view.pause()
        view.resume()
        // loadAd log lines are dropped, leaving the pause and resume calls that reached the GAM
        // view, in order, for the zone's unit.
        assertEquals(listOf("pause /6499/news/article", "resume /6499/news/article"),
            ShadowLog.getLogsForTag("AdManagerAdView").map { it.msg }.filter { !it.startsWith("loadAd") })

        // Advances the main looper clock by 30 seconds, which makes the view refresh on its own
        // and send a third response.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { events("ad_response").size == 3 }
        // Sorted because responses may arrive in any order; only the refresh-driven one counts 1.
        assertEquals(listOf(0, 0, 1), events("ad_response").map { it.getJSONObject("data").getInt("refresh") }.sorted())
        // Every request, the automatic refresh included, carries a new transaction id.
        assertEquals(3, events("ad_request").map { it.getJSONObject("data").getString("transactionId") }.distinct().size)
    }
}
