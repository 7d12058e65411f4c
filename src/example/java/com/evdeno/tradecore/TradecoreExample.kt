/*
 * A Robolectric test plays an app that uses the ad SDK against a local server, which the base URL
 * property points to. It initializes the SDK and waits for either init callback, then sets an ad
 * view as the activity's content. It loads a configured zone with keywords, zone parameters and
 * stack parameters, waits for the impression, and pauses and resumes the view. It then loads a
 * zone the config lacks and waits for the failure. Finally it sends the activity to the background
 * and prints the ad view's logs and the events the server received. All callbacks go into calls,
 * which the waitFor conditions read.
 */
package com.evdeno.tradecore

import android.app.Activity
import android.os.Bundle
import com.evdeno.tradecore.core.TradecoreAd
import com.evdeno.tradecore.core.TradecoreAdView
import com.evdeno.tradecore.core.TradecoreError
import com.evdeno.tradecore.core.TradecoreSDK
import com.evdeno.tradecore.core.internal.CustomParamsKeywords
import com.evdeno.tradecore.core.listeners.TradecoreAdViewListener
import com.evdeno.tradecore.core.listeners.TradecoreInitializationListener
import com.evdeno.tradecore.core.parameters.TradecoreGamStackParameters
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters
import com.evdeno.tradecore.core.parameters.TradecoreGamZoneParameters.CustomTargeting
import com.evdeno.tradecore.core.support.NetworkClient
import localserver.TradecoreServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import testsupport.waitFor

/**
 * Does an app's part: starts the SDK against the server stand-in, places an ad view, loads a
 * configured zone with keywords and GAM parameters, then a zone the config lacks, and prints the
 * listener calls and the events the server received.
 */
@RunWith(RobolectricTestRunner::class)
class TradecoreExample {

    @Test
    fun run() {
        // The config path is relative to the working directory the test runs in.
        TradecoreServer(File("stubs/localserver/tradecore_config.json")).use { server ->
            System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
            val calls = mutableListOf<String>()
            fun call(text: String) = println("listener: $text").also { calls.add(text) }

            val screen = Robolectric.buildActivity(Activity::class.java).setup()
            TradecoreSDK.initialize(screen.get(), object : TradecoreInitializationListener {
                override fun onSdkInit() = call("onSdkInit")
                override fun onSdkFailedToInit(error: TradecoreError) = call("onSdkFailedToInit ${error.message}")
            })
            // Any callback ends the wait, whether init succeeded or failed.
            waitFor { calls.isNotEmpty() }

            val adView = TradecoreAdView(screen.get())
            screen.get().setContentView(adView)
            adView.listener = object : TradecoreAdViewListener {
                override fun onAdLoaded(ad: TradecoreAd) = call("onAdLoaded zone=${ad.zoneId} size=${ad.adSize} params=${ad.params}")
                override fun onAdImpression(ad: TradecoreAd) = call("onAdImpression zone=${ad.zoneId}")
                override fun onAdClicked(ad: TradecoreAd) = call("onAdClicked zone=${ad.zoneId}")
                override fun onAdOpened(ad: TradecoreAd) = call("onAdOpened zone=${ad.zoneId}")
                override fun onAdClosed(ad: TradecoreAd) = call("onAdClosed zone=${ad.zoneId}")
                override fun onAdFailed(error: TradecoreError) = call("onAdFailed ${error.message}")
            }
            // The first load sends keywords in both shapes, a single value and a list, plus one
            // zone-parameter set and one stack-parameter set.
            adView.loadAd(
                "home_top",
                keywords = listOf(
                    CustomParamsKeywords.Simple(mapOf("section" to "news")),
                    CustomParamsKeywords.Array(mapOf("tags" to listOf("local", "weather")))
                ),
                zoneParameters = listOf(
                    TradecoreGamZoneParameters(
                        adUnitId = "/6499/news/home_top_override",
                        customTargeting = listOf(CustomTargeting("pos", value = "top"), CustomTargeting("topics", values = listOf("city", "parks"))),
                        keywords = listOf("downtown"),
                        categoryExclusions = listOf("gambling"),
                        contentUrl = "https://www.station.example/news/local/city-council-approves-park",
                        publisherProvidedId = "ppid-1234",
                        adMobExtras = Bundle().apply { putString("npa", "1") }
                    )
                ),
                stackParameters = listOf(TradecoreGamStackParameters(testDevices = listOf("TEST-DEVICE-1")))
            )
            // The wait is for an impression, which here is the sign that the first load has fully
            // completed.
            waitFor { calls.any { it.startsWith("onAdImpression") } }
            adView.pause()
            adView.resume()

            // The second load names a zone that the config file lacks.
            adView.loadAd("sidebar")
            // last() would throw on an empty list, but calls already holds entries at this point.
            // The wait ends when the newest entry is a failure.
            waitFor { calls.last().startsWith("onAdFailed") }

            // The app goes to the background.
            screen.pause().stop()
            // Six events is a lower bound. The fixed sleep gives any later events time to arrive
            // before they are printed.
            waitFor { server.events.size >= 6 }
            Thread.sleep(500)

            // ShadowLog keeps log lines by tag, so this prints only what the ad view logged.
            ShadowLog.getLogsForTag("AdManagerAdView").forEach { println("GAM view: ${it.msg}") }
            server.events.forEach { println("event: $it") }
        }
    }
}
