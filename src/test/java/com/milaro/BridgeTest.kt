/*
 * Tests TBLRNTTurboModule, the React Native bridge, against a local recommendations server, using
 * a stub context that records every emitted event in order. The module writes into a pages map
 * owned by the test, so the test can reach pages and units directly and confirm removals. Units
 * are created through build, which hands the module a Promise that records its outcome in settled.
 * Fetches go to the server, whose recorded requests and the emitted events are then checked after
 * waitFor pumps the main looper. The server URL property is set before each test and cleared after
 * it.
 */
package com.milaro

import android.os.Looper
import android.view.ViewGroup
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.listeners.TBLClassicListener
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import localserver.RecommendationsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import kotlin.jvm.internal.Ref
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    private val server = RecommendationsServer()
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    /**
     * Shared with the module, so it shows exactly which pages the module holds, e.g. after
     * removePage.
     */
    private val pages = mutableMapOf<String, TBLRNTClassicPage>()
    private val module = TBLRNTTurboModule(context, pages)
    private val settled = mutableListOf<String>()

    @Before
    fun start() {
        System.setProperty(TBLNetworkManager.SERVER_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun stop() {
        server.close()
        System.clearProperty(TBLNetworkManager.SERVER_URL_PROPERTY)
    }

    /**
     * Each event's data is a JavaOnlyMap; converting it to a HashMap lets tests compare it with
     * plain maps.
     */
    private fun events(name: String) = context.emittedEvents.filter { it.first == name }.map { (it.second as JavaOnlyMap).toHashMap() }

    /**
     * Returns the resolved unit id as a string, or null when the promise was rejected.
     */
    private fun build(pageId: String, placement: String): String? {
        module.build(pageId, placement, "m", 1.0, object : Promise {
            override fun resolve(value: Any?) { settled.add("$value") }
            override fun reject(code: String, message: String) { settled.add("rejected $message") }
        })
        // The condition is already true, so this runs the main looper exactly once, letting a
        // posted resolve or reject run before settled is read.
        waitFor { true }
        return settled.last().takeUnless { it.startsWith("rejected") }
    }

    /**
     * Reads the unit's private listener by reflection, so tests can call its callbacks directly as
     * the SDK would.
     */
    private fun listenerOf(pageId: String, unitId: String): TBLClassicListener =
        ReflectionHelpers.getField(pages.getValue(pageId).getUnit(unitId)!!.tblClassicUnit, "mTBLClassicListener")

    @Test
    fun initGlobalPropertiesAndTheLogLevelRange() {
        module.init("pub-1")
        // JS numbers arrive as doubles; in the request both values are sent as strings, the double
        // 2.0 as "2".
        module.setGlobalExtraProperties(JavaOnlyMap("flag" to true, "count" to 2.0))
        val pageId = module.getClassicPage("https://site.example/a", "article")
        module.fetchContent(pageId, build(pageId, "p")!!)
        waitFor { server.requests.isNotEmpty() }
        assertEquals("pub-1", server.requests[0]["publisher"])
        assertTrue(server.requests[0].getValue("extraProperties").contains(""""count":"2","flag":"true""""))

        // Sets the level, then logs a lookup of an unknown page, and reports whether any line
        // under the module's tag was written.
        fun debugVisibleAfter(level: Double): Boolean {
            module.setLogLevel(level)
            ShadowLog.clear()
            module.getPageViewId("none")
            return ShadowLog.getLogsForTag(TBLRNTTurboModule.TAG).isNotEmpty()
        }
        // Levels 6.9 and 1.0 hide the debug line, while 3.0 and 7.0 show it.
        assertEquals(listOf(false, false, true, true), listOf(6.9, 1.0, 3.0, 7.0).map(::debugVisibleAfter))
    }

    @Test
    fun pagesAreKeptByIdAndReachTheirUnits() {
        val pageId = module.getClassicPage("https://site.example/a", "article")
        // The same URL and type still yield a new, distinct page id.
        val otherId = module.getClassicPage("https://site.example/a", "article")
        assertNotEquals(pageId, otherId)
        module.setPageUserId(pageId, "u")
        module.setPageTag(pageId, "t")
        module.setPageId(pageId, "custom")
        module.setPageExtraProperties(pageId, JavaOnlyMap("keepViewId" to "true"))
        val unitId = build(pageId, "p")!!
        // build on an unknown page rejects, and the rejection is the last settled entry.
        assertEquals("rejected Page with ID missing not found", settled.also { build("missing", "p") }.last())

        module.fetchAllUnitsContent(pageId)
        waitFor { events("onAdReceiveSuccess").isNotEmpty() }
        // The page's user id, tag, custom page id and view id all travel in the first request.
        assertEquals(listOf("u", "t", "custom", module.getPageViewId(pageId)), server.requests[0].let { listOf(it["userId"], it["tag"], it["pageId"], it["viewId"]) })
        assertEquals(mapOf("placement" to "p", "unitId" to unitId), events("onAdReceiveSuccess").single())
        // The served content leads to exactly one resize, with height 288.
        assertEquals(288, events("onResize").single()["height"])

        module.resetPage(pageId)
        waitFor { true }
        // After resetPage, the unit's first child view group has no children left.
        assertEquals(0, (pages.getValue(pageId).getUnit(unitId)!!.tblClassicUnit.getChildAt(0) as ViewGroup).childCount)
        module.refreshPage(pageId)
        // refreshPage fetches again, giving a second success event.
        waitFor { events("onAdReceiveSuccess").size == 2 }

        module.removePage(pageId)
        // removePage deletes only its own page from the shared map.
        assertEquals(setOf(otherId), pages.keys)
        assertNull(module.getPageViewId(pageId))
        // These calls name a removed page, an unknown unit and an unknown page; the test only
        // requires that they return without throwing.
        module.fetchContent(pageId, unitId)
        module.setUnitUserId(otherId, "no-unit", "u")
        module.requestGeo("missing", unitId, "US")
    }

    @Test
    fun unitEventsFollowTheResizeAndOrganicClickRules() {
        val pageId = module.getClassicPage("https://site.example/a", "article")
        val unitId = build(pageId, "p")!!
        val listener = listenerOf(pageId, unitId)
        // Of these four calls only the first and the last emit onResize; (2,20) and (1,30) emit
        // nothing.
        listener.onResizeWithCorrectSize(2, 10)
        listener.onResizeWithCorrectSize(2, 20)
        listener.onResizeWithCorrectSize(1, 30)
        listener.onResizeWithCorrectSize(3, 40)
        assertEquals(listOf(10, 40), events("onResize").map { it["height"] })

        // Organic clicks are handled by default, so the listener returns true.
        assertTrue(listener.onItemClick("p", "i", "u", true, "{}"))
        module.setShouldHandleOrganicClicks(pageId, unitId, false)
        assertEquals(false, listener.onItemClick("p", "i", "u", true, "{}"))
        // Clears the unit the listener captured; with no unit it returns true and emits
        // onItemClick with a null unitId.
        ReflectionHelpers.getField<Ref.ObjectRef<TBLRNTClassicUnit?>>(listener, "\$tblRntClassicUnit").element = null
        assertTrue(listener.onItemClick("p", "i", "u", true, "{}"))
        assertEquals(null, events("onItemClick").last()["unitId"])
    }

    @Test
    fun templateOptionsShapeTheNextRequestAndTheFetchPolicyAndClearReachThePage() {
        val pageId = module.getClassicPage("https://site.example/a", "article")
        val first = build(pageId, "p1")!!
        build(pageId, "p2")
        // Campaigns and the custom query parameter apply only to the first unit's next request.
        module.requestCampaigns(pageId, first, JavaOnlyArray(1.0, 2.0))
        module.addCustomQueryParams(pageId, first, "k", "v")
        module.setFetchingPolicy(pageId, 1.0)
        module.fetchAllUnitsContent(pageId)
        // Right after the posted fetch, while the first unit's request is out.
        android.os.Handler(Looper.getMainLooper()).post { module.clearAllFetchRequests(pageId) }
        waitFor { events("onAdReceiveSuccess").isNotEmpty() }
        // The clear posted during the fetch drops p2's pending request, so only p1 reaches the
        // server.
        assertEquals(listOf("p1"), server.requests.map { it["placement"] })
        // Campaign ids are joined as "1,2" and sent with the custom parameter in one options
        // object.
        assertEquals("""{"campaigns":"1,2","k":"v"}""", server.requests[0]["options"])
    }
}
