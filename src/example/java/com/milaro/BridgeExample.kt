/*
 * A Robolectric test plays a React Native app: it creates the module and calls its methods in the
 * order JS would, against a local recommendations server. The context's emittedEvents list carries
 * every event to JS. settle prints only the events added since the last print, using printedEvents
 * as the index. The pages map is shared with the module, so the test can reach a unit's views to
 * tap items. successes() counts onAdReceiveSuccess events, and each fetch, update or refresh waits
 * for that count to grow by one.
 */
package com.milaro

import android.view.ViewGroup
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import localserver.RecommendationsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testsupport.waitFor

/**
 * Plays React Native: creates the module and calls it as JS would, printing each return value,
 * promise result and emitted event.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeExample {

    /**
     * This is assigned at the start of run, before any helper that reads it.
     */
    private lateinit var context: ReactApplicationContext
    /**
     * This is how many emitted events are already printed. drop skips them, so each event prints
     * once.
     */
    private var printedEvents = 0

    /**
     * Without a condition, settle waits for nothing and just flushes the events emitted so far.
     */
    private fun settle(condition: () -> Boolean = { true }) {
        waitFor(condition)
        context.emittedEvents.drop(printedEvents).forEach { (name, data) -> println("  JS event $name $data") }
        printedEvents = context.emittedEvents.size
    }

    private fun successes() = context.emittedEvents.count { it.first == "onAdReceiveSuccess" }

    /**
     * A Unit result prints as "(nothing)", and so does null, through the elvis operator.
     */
    private fun js(call: String, block: () -> Any?) {
        println("JS: $call -> ${block().takeUnless { it == Unit } ?: "(nothing)"}")
    }

    /**
     * Each settlement appends one line to the shared list, so the list keeps the order in which
     * promises settled.
     */
    private fun promise(label: String, settled: MutableList<String>) = object : Promise {
        override fun resolve(value: Any?) { settled.add("$label resolved $value") }
        override fun reject(code: String, message: String) { settled.add("$label rejected $code: $message") }
    }

    @Test
    fun run() {
        RecommendationsServer().use { server ->
            System.setProperty(TBLNetworkManager.SERVER_URL_PROPERTY, server.baseUrl)
            // Logs are echoed only around the log-level calls, and 291 turns the echo off again.
            ShadowLog.stream = System.out
            context = ReactApplicationContext(RuntimeEnvironment.getApplication())
            // The module fills this map, and the test reads units back out of it.
            val pages = mutableMapOf<String, TBLRNTClassicPage>()
            val module = TBLRNTTurboModule(context, pages)

            js("init('station-news-app')") { module.init("station-news-app") }
            js("setLogLevel(3)") { module.setLogLevel(3.0) }
            js("setLogLevel(9)") { module.setLogLevel(9.0) }
            ShadowLog.stream = null
            js("setGlobalExtraProperties({darkMode: false})") { module.setGlobalExtraProperties(JavaOnlyMap("darkMode" to false)) }
            val pageId = module.getClassicPage("https://www.station.example/news/local/city-council-approves-park", "article")
            println("JS: getClassicPage(...) -> $pageId")
            // Asking again with the same URL prints what the module returns for a page that may
            // already exist.
            js("getClassicPage(same url) again") { module.getClassicPage("https://www.station.example/news/local/city-council-approves-park", "article") }
            js("setPageUserId / setPageTag / setPageTargetType / setPagePublisher / setAutoResizeHeight / setSerialFetchTimeout(1500.9) / setPageExtraProperties({section: 'local'})") {
                module.setPageUserId(pageId, "reader-42")
                module.setPageTag(pageId, "local")
                module.setPageTargetType(pageId, "mix")
                module.setPagePublisher(pageId, "station-news-app")
                module.setAutoResizeHeight(pageId, true)
                // Numbers come from JS as doubles, so a fractional timeout is passed to show how
                // the module takes it.
                module.setSerialFetchTimeout(pageId, 1500.9)
                module.setPageExtraProperties(pageId, JavaOnlyMap("section" to "local"))
            }

            val settled = mutableListOf<String>()
            module.build(pageId, "Below Article Thumbnails", "thumbnails-a", 1.0, promise("build", settled))
            // A page id the module never issued, so this promise settles through its error path.
            module.build("no-such-page", "Below Article Thumbnails", "thumbnails-a", 1.0, promise("build on an unknown page", settled))
            settle()
            settled.forEach { println("JS: $it") }
            // This takes the last space-separated word of the first settled entry, so "build
            // resolved u1" gives "u1". It relies on the known page's build settling first.
            val unitId = settled.first().substringAfterLast(' ')

            js("fetchContent") { module.fetchContent(pageId, unitId) }
            // The wait is for onResize, the event that follows the unit being laid out with
            // content.
            settle { context.emittedEvents.any { it.first == "onResize" } }
            // getValue and !! throw if the page or the unit is missing.
            val unit = pages.getValue(pageId).getUnit(unitId)!!.tblClassicUnit
            val items = unit.getChildAt(0) as ViewGroup
            println("JS: user taps organic item 1 (SDK opens organic items)")
            items.getChildAt(0).performClick()
            println("  opened: ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString}")
            settle()
            // After this call, the tap on item 3 shows whether anything was started or the click
            // was left to JS.
            js("setShouldHandleOrganicClicks(false)") { module.setShouldHandleOrganicClicks(pageId, unitId, false) }
            println("JS: user taps organic item 3 (left to JS)")
            items.getChildAt(2).performClick()
            println("  opened: ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString}")
            settle()

            js("template options: disableTRCCache, requestCampaigns([7, 9]), requestGeo('US'), addCustomQueryParams('ab', 'b'), setSpecificTRCServer('trc-2'), setVideoCampaignFormat('outstream'), setTrcDebugMode(true)") {
                module.disableTRCCache(pageId, unitId)
                module.requestCampaigns(pageId, unitId, JavaOnlyArray(7.0, 9.0))
                module.requestGeo(pageId, unitId, "US")
                module.addCustomQueryParams(pageId, unitId, "ab", "b")
                module.setSpecificTRCServer(pageId, unitId, "trc-2")
                module.setVideoCampaignFormat(pageId, unitId, "outstream")
                module.setTrcDebugMode(pageId, unitId, true)
            }
            js("unit setters: setUnitUserId, setTag, setPageIdFromUnit, setUnitTargetType, setPublisherName, setUnitPageType, setUnitPageUrl, setUnitExtraProperties({position: 2})") {
                module.setUnitUserId(pageId, unitId, "reader-43")
                module.setTag(pageId, unitId, "unit-tag")
                module.setPageIdFromUnit(pageId, unitId, "article-1002")
                module.setUnitTargetType(pageId, unitId, "video")
                module.setPublisherName(pageId, unitId, "station-news-app")
                module.setUnitPageType(pageId, unitId, "home")
                module.setUnitPageUrl(pageId, unitId, "https://www.station.example/")
                module.setUnitExtraProperties(pageId, unitId, JavaOnlyMap("position" to 2.0))
            }
            // Update and the template options precede the read of the server's last request, so
            // the printed options reflect them.
            js("updateContent") { module.updateContent(pageId, unitId) }
            settle { context.emittedEvents.any { it.first == "onUpdateContentCompleted" } }
            println("  options in the server's last request: ${server.requests.last()["options"]}")
            js("refreshUnit") { module.refreshUnit(pageId, unitId) }
            // fetchContent gave the first success, so the refresh must bring the count to 2.
            settle { successes() == 2 }
            js("resetUnit") { module.resetUnit(pageId, unitId) }
            settle()
            println("  unit shows ${items.childCount} items")
            js("fetchAllUnitsContent") { module.fetchAllUnitsContent(pageId) }
            // After the reset, fetching all units must give the third success.
            settle { successes() == 3 }
            js("clearUnit") { module.clearUnit(pageId, unitId) }
            settle()
            println("  unit shows ${items.childCount} items")
            // These calls have no wait; only their return values are printed.
            js("setFetchingPolicy(1)") { module.setFetchingPolicy(pageId, 1.0) }
            js("clearAllFetchRequests") { module.clearAllFetchRequests(pageId) }
            js("getPageViewId") { module.getPageViewId(pageId) }
            js("resetPage") { module.resetPage(pageId) }
            js("refreshPage") { module.refreshPage(pageId) }
            // The page reset is followed by a refresh, which must give the fourth success.
            settle { successes() == 4 }
            js("setPageId('article-2000')") { module.setPageId(pageId, "article-2000") }
            js("removePage") { module.removePage(pageId) }
            // Shows what the module returns for a page id it no longer holds.
            js("getPageViewId on the removed page") { module.getPageViewId(pageId) }
            println("JS: pages left: ${pages.size}")
        }
    }
}
