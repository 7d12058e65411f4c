/*
 * Test helpers shared by the ad SDK tests. resetSdk clears the SDK's process-wide state by
 * reflection and must run before each test starts the SDK. RecordingListener turns every
 * initialization and ad view callback into a line of text, which tests compare in order.
 */
package com.evdeno.tradecore

import com.evdeno.tradecore.core.TradecoreAd
import com.evdeno.tradecore.core.TradecoreError
import com.evdeno.tradecore.core.internal.GlobalEventListener
import com.evdeno.tradecore.core.internal.GlobalEventManager
import com.evdeno.tradecore.core.internal.ManagersDI
import com.evdeno.tradecore.core.internal.PluginManager
import com.evdeno.tradecore.core.listeners.TradecoreAdViewListener
import com.evdeno.tradecore.core.listeners.TradecoreInitializationListener
import com.evdeno.tradecore.core.plugin.Plugin
import com.evdeno.tradecore.core.support.SdkInitWatcher
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

/** The SDK keeps its state in objects, which outlive a Robolectric test: each test starts clean. */
fun resetSdk() {
    // With the flag false, the next initialize sets the managers up again instead of keeping the
    // previous test's.
    ReflectionHelpers.setStaticField(ManagersDI::class.java, "initialized", false)
    // Plugins registered by an earlier test would otherwise stay registered and run again.
    ReflectionHelpers.getStaticField<ArrayList<Plugin>>(PluginManager::class.java, "plugins").clear()
    // Without clearing, listeners from earlier tests would still receive this test's global
    // events.
    ReflectionHelpers.getStaticField<CopyOnWriteArrayList<GlobalEventListener>>(GlobalEventManager::class.java, "listeners").clear()
    SdkInitWatcher.apply {
        // Every watcher flag goes back to false, so a new initialize is treated as the first one.
        initializing = false; initialized = false; started = false
        // The count is zeroed and both listeners dropped, so no earlier test's listener hears this
        // test's init.
        initListener = null; initializedCount = 0; globalListener = null
    }
}

/** Records every SDK and ad view listener call as a line of text. */
class RecordingListener : TradecoreInitializationListener, TradecoreAdViewListener {
    /**
     * A CopyOnWriteArrayList, so callbacks arriving on other threads can add while a test iterates
     * without a ConcurrentModificationException.
     */
    val calls: MutableList<String> = CopyOnWriteArrayList()
    override fun onSdkInit() { calls.add("init") }
    override fun onSdkFailedToInit(error: TradecoreError) { calls.add("initFailed ${error.message}") }
    /**
     * Uses adSize's string form, e.g. "loaded TradecoreSize(width=320, height=50)".
     */
    override fun onAdLoaded(ad: TradecoreAd) { calls.add("loaded ${ad.adSize}") }
    override fun onAdImpression(ad: TradecoreAd) { calls.add("impression") }
    override fun onAdClicked(ad: TradecoreAd) { calls.add("clicked") }
    override fun onAdOpened(ad: TradecoreAd) { calls.add("opened") }
    override fun onAdClosed(ad: TradecoreAd) { calls.add("closed") }
    override fun onAdFailed(error: TradecoreError) { calls.add("failed ${error.message}") }
}
