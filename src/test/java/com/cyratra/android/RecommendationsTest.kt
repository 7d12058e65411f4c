/*
 * Robolectric tests of the SDK's classic page against a local RecommendationsServer. They cover
 * page settings in each kind of unit's request parameters, view ids across page actions, fetch
 * policies and queueing, listener callbacks, clicks and Explore More. start points
 * TBLNetworkManager at the server through a system property, and stop closes the server and clears
 * the property. Recorder listeners append readable strings to calls. Both calls and
 * server.requests keep growing across the steps of a test, so the counts in waitFor conditions are
 * cumulative.
 */
package com.cyratra.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.listeners.TBLClassicBannerListener
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.listeners.TBLExploreMoreClassicListener
import com.cyratra.android.listeners.TBLStoriesListener
import localserver.RecommendationsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.lang.ref.SoftReference
import java.time.Duration
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class RecommendationsTest {

    private val server = RecommendationsServer()
    private val calls = mutableListOf<String>()
    private lateinit var activity: FragmentActivity
    private lateinit var config: TBLConfigManager

    @Before
    fun start() {
        System.setProperty(TBLNetworkManager.SERVER_URL_PROPERTY, server.baseUrl)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        config = TBLConfigManager()
    }

    @After
    fun stop() {
        server.close()
        System.clearProperty(TBLNetworkManager.SERVER_URL_PROPERTY)
    }

    /**
     * Each call makes an independent page with its own network manager, but every page shares
     * config, so the policy and keepViewId values that one page sets show up in config.
     */
    private fun page() = TBLClassicPage(TBLNetworkManager(), config, TBLPublisherInfo("pub"), null, null, null, null, null, null, null)
        .setPageUrl("https://site.example/a").setPageType("article")

    /**
     * onItemClick returns openOrganic; the Explore More callbacks record open, close and error
     * without the name prefix.
     */
    private inner class Recorder(val name: String, val openOrganic: Boolean = true) : TBLExploreMoreClassicListener() {
        override fun onAdReceiveSuccess() { calls.add("$name success") }
        override fun onAdReceiveFail(error: String) { calls.add("$name fail $error") }
        override fun onResizeWithCorrectSize(serialHeightNumber: Int, heightPx: Int) { calls.add("$name resize $serialHeightNumber") }
        override fun onUpdateContentCompleted() { calls.add("$name updated") }
        override fun onTaboolaWidgetOnTop() { calls.add("$name onTop") }
        override fun onEvent(actionType: Int, data: String) { calls.add("$name event $actionType") }
        override fun onItemClick(placementName: String, itemId: String, clickUrl: String, isOrganic: Boolean, customData: String): Boolean {
            calls.add("$name click $itemId $customData")
            return openOrganic
        }
        override fun exploreMoreDidOpen() { calls.add("open") }
        override fun exploreMoreDidClose() { calls.add("close") }
        override fun exploreMoreDidReceiveError(error: String) { calls.add("error $error") }
    }

    @Test
    fun unitsOfEveryKindTakeThePageSettingsThatWereSet() {
        // Together with assertNull on userId below, this expects an empty user id to be left out
        // of the request params.
        val page = page().setUserId("").setTag("t").setProgressBarEnabled(false).setPageExtraProperties(hashMapOf("a" to "1"))
        val classic = page.build(activity, "p1", "m", 1, Recorder("c"))
        // Set after classic is built: classic's params keep only a, while stories, built later,
        // carry a and b after keepDependencies.
        page.setPageExtraProperties(hashMapOf("b" to "2"))
        val compose = page.buildComposeUnit(activity, "p2", "m", 1, Recorder("k"))
        val banner = page.createBannerWithPlacement(activity, "p3", "m", object : TBLClassicBannerListener() {})
        val stories = page.buildStoriesUnit(activity, "p4", "m", object : TBLStoriesListener() {})
        val storiesUnit = stories.getChildAt(0) as TBLClassicUnit

        val params = listOf(classic, compose, banner, storiesUnit).map { it.buildRequestParams() }
        // Classic and compose keep the placementType 1 that was passed in, while the banner and
        // stories builders set their own values.
        assertEquals(listOf("1", "1", "0", "3"), params.map { it["placementType"] })
        assertEquals(listOf("p1", "p2", "p3", "p4"), params.map { it["placement"] })
        params.forEach {
            // targetType mix and pageId auto are defaults here, since page() sets neither.
            assertEquals(listOf("https://site.example/a", "article", "t", "mix", "auto"), listOf(it["pageUrl"], it["pageType"], it["tag"], it["targetType"], it["pageId"]))
            assertNull(it["userId"])
        }
        assertEquals("""{"a":"1"}""", params[0]["extraProperties"])
        assertEquals("""{"keepDependencies":"true","a":"1","b":"2"}""", params[3]["extraProperties"])
        assertTrue(compose is TBLClassicComposeUnit && storiesUnit.parent == stories)

        classic.fetchContent()
        // Child 1 stays GONE after fetching on this page, which disabled the progress bar, but is
        // VISIBLE on a fresh page with default settings.
        assertEquals(View.GONE, (classic.getChildAt(1) as View).visibility)
        val plain = page().build(activity, "p5", "m", 1, null)
        plain.fetchContent()
        assertEquals(View.VISIBLE, (plain.getChildAt(1) as View).visibility)
    }

    @Test
    fun pageActionsReachLiveClassicUnitsWithKeptRenewedOrDistinctViewIds() {
        val page = page()
        val units = listOf(page.build(activity, "p1", "m", 1, Recorder("a")), page.build(activity, "p2", "m", 1, Recorder("b")))
        page.createBannerWithPlacement(activity, "banner", "m", null)
        page.initExploreMore(activity, Recorder("x"), "explore", "m", "https://site.example/a")
        // Adds a cleared SoftReference to mCreatedWidgets, so the page actions below run with a
        // dead entry present.
        page.mCreatedWidgets.add(SoftReference(null))
        waitFor { server.requests.size == 1 }

        // Runs one page action and returns each request's viewId, sorted by placement so that p1
        // comes first; waiting for exactly two requests expects the action to reach only the two
        // classic units.
        fun viewIds(action: () -> Unit): List<String?> {
            server.requests.clear()
            action()
            waitFor { server.requests.size == 2 && calls.size >= 4 }
            return server.requests.sortedBy { it["placement"] }.map { it["viewId"] }
        }
        val first = page.pageViewId
        // By default, both fetchAllUnitsContent and refreshPage keep the page view id.
        assertEquals(listOf(first, first), viewIds { page.fetchAllUnitsContent() })
        assertEquals(listOf(first, first), viewIds { page.refreshPage() })
        // keepViewId set to no turns keeping off, so the refresh gives the page a new view id that
        // both units share.
        page.setPageExtraProperties(hashMapOf("keepViewId" to "no"))
        val renewed = viewIds { page.refreshPage() }
        assertNotEquals(first, page.pageViewId)
        assertEquals(listOf(page.pageViewId, page.pageViewId), renewed)
        // Requiring distinct ids gives each unit its own id, so together with the page's id there
        // are three values.
        page.requireDistinctViewIdsOnUnits(true)
        val distinct = viewIds { page.refreshPage() }
        assertEquals(3, (distinct + page.pageViewId).distinct().size)

        page.resetPage()
        assertEquals(listOf(0, 0), units.map { (it.getChildAt(0) as ViewGroup).childCount })
    }

    @Test
    fun extraPropertiesSetThePolicyAndKeepViewIdWithTheConfigFirst() {
        // The numeric policy 1 is expected to be stored as serial, and TRUE, in any letter case,
        // as true.
        val page = page().setPageExtraProperties(hashMapOf("setFetchPolicy" to "1", "keepViewId" to "TRUE"))
        assertEquals("serial", config.getConfigValue("setFetchPolicy", ""))
        assertEquals(true, config.getConfigValue("keepViewId", false))

        config.set("setFetchPolicy", "parallel")
        // Values already in config win: setFetchPolicy stays parallel as set, and keepViewId stays
        // true despite false.
        page.setPageExtraProperties(hashMapOf("setFetchPolicy" to "2", "keepViewId" to "false"))
        assertEquals("parallel", config.getConfigValue("setFetchPolicy", ""))
        assertEquals(true, config.getConfigValue("keepViewId", false))
        assertEquals(listOf("parallel", "serial", null), (0..2).map { FetchPolicy.covertFetchPolicy(it) })
    }

    @Test
    fun theFetchManagerQueuesInSerialAndDropsRepeatsInsideTheTimeout() {
        val page = page()
        val units = (1..3).map { page.build(activity, "p$it", "m", 1, Recorder("u$it")) }
        page.getFetchQueue().setFetchQueuePolicy(FetchPolicy.SERIAL)
        // In SERIAL mode only p1 is sent at once; clear then drops p2 and p3 from the queue.
        units.forEach { it.fetchContent() }
        page.getFetchQueue().clear()
        waitFor { calls.contains("u1 success") }
        // A repeat p1 fetch right after its success adds no request.
        units[0].fetchContent()
        assertEquals(List(3) { View.GONE }, units.map { (it.getChildAt(1) as View).visibility })
        assertEquals(listOf("p1"), server.requests.map { it["placement"] })

        page.getFetchQueue().setFetchQueuePolicy(FetchPolicy.PARALLEL)
        // In PARALLEL mode the total only reaches three: p2 and p3 are added, while p1, fetched
        // just before, stays a single entry.
        units.forEach { it.fetchContent() }
        page.getFetchQueue().clear()
        waitFor { server.requests.size == 3 }
        assertEquals(listOf("p1", "p2", "p3"), server.requests.map { it.getValue("placement") }.sorted())

        // Of the two p1 fetches around a 5000 ms clock advance, exactly one adds a request, which
        // ends at four requests with p1 twice.
        page.setSerialFetchTimeout(5000)
        units[0].fetchContent()
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000))
        units[0].fetchContent()
        waitFor { calls.size == 8 }
        assertEquals(4 to 2, server.requests.size to server.requests.count { it["placement"] == "p1" })
    }

    @Test
    fun aUnitShowsItsContentAndTellsItsListenerWithRisingResizeSerials() {
        val feed = page().build(activity, "feed", "m", 2, Recorder("f"))
        feed.templateJS.setTrcDebugMode(true)
        feed.templateJS.requestGeo("US")
        feed.fetchContent()
        waitFor { calls.size == 4 }
        // A first fetch reports success, resize serial 1, onTop, then event 1, and fills the
        // content container with four children.
        assertEquals(listOf("f success", "f resize 1", "f onTop", "f event 1"), calls)
        assertEquals(4, (feed.getChildAt(0) as ViewGroup).childCount)
        assertEquals("""{"debug":"true","geo":"US"}""", server.requests.last()["options"])

        feed.updateContent()
        waitFor { calls.size == 8 }
        // updateContent reports updated and then a resize whose serial has risen to 2.
        assertEquals(listOf("f updated", "f resize 2"), calls.subList(4, 6))

        // An empty mode is expected to fail, with HTTP 400 in the listener's error text.
        page().build(activity, "bad", "", 1, Recorder("b")).fetchContent()
        waitFor { calls.any { it.startsWith("b fail") } }
        assertTrue(calls.last().contains("HTTP 400"))
    }

    @Test
    fun clicksOpenSponsoredItemsAndOrganicOnesOnlyWhenTheListenerAgrees() {
        val page = page()
        val refusing = page.build(activity, "p1", "m", 1, Recorder("r", openOrganic = false))
        val agreeing = page.build(activity, "p2", "m", 1, Recorder("a"))
        refusing.fetchContent()
        agreeing.fetchContent()
        waitFor { calls.size == 4 }
        // Clicks one child of the unit's content container and returns the path of the activity
        // that was started, or null when none was.
        fun click(unit: TBLClassicUnit, index: Int): String? {
            (unit.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
            return shadowOf(activity.application).nextStartedActivity?.data?.path
        }
        // The refusing unit's item 0 opens nothing, since its listener returned false, while its
        // item 1 and the agreeing unit's item 0 do open.
        assertNull(click(refusing, 0))
        assertEquals("/items/p1/2", click(refusing, 1))
        assertEquals("/items/p2/1", click(agreeing, 0))
        assertTrue(calls.contains("r click p1-1 {}"))
    }

    @Test
    fun exploreMoreOpensOnceLoadedReportsAndIsBuiltOnce() {
        val page = page()
        val fragments = activity.supportFragmentManager
        // Of the two early showExploreMore calls, only one not loaded error is expected, and the
        // second initExploreMore sends no request.
        page.showExploreMore(fragments)
        page.initExploreMore(activity, Recorder("x"), "explore", "m", "https://site.example/a")
        page.initExploreMore(activity, Recorder("y"), "other", "m", null)
        page.showExploreMore(fragments)
        assertEquals(listOf("error ExploreMore not loaded"), calls)
        waitFor { calls.contains("x success") }
        assertEquals(1, server.requests.size)

        page.showExploreMore(fragments)
        page.showExploreMore(fragments)
        page.initExploreMore(activity, Recorder("z"), "explore", "m", null)
        // Once loaded, the first show opens; the next show and the z init both report already
        // opened.
        assertEquals(listOf("open", "error ExploreMore was already opened", "error ExploreMore was already opened"), calls.takeLast(3))
        // Idling the main looper lets the shown dialog fragment be added so that it can be
        // dismissed; closing it then sends the didClose report.
        shadowOf(Looper.getMainLooper()).idle()
        (fragments.fragments.single() as androidx.fragment.app.DialogFragment).dismiss()
        waitFor { server.reports.size == 2 }
        assertEquals("close", calls.last())
        assertEquals(setOf("didShow", "didClose"), server.reports.map { org.json.JSONObject(it).getString("event") }.toSet())
    }

    @Test
    fun theBackTriggerOpensExploreMoreOnceAndOnlyOnARootScreen() {
        val page = page()
        page.initExploreMore(activity, Recorder("x"), "explore", "m", null)
        waitFor { calls.contains("x success") }
        val fragments = activity.supportFragmentManager
        // A back-stack entry makes the screen non-root, so the first back press only pops that
        // entry.
        fragments.beginTransaction().add(Fragment(), "inner").addToBackStack(null).commit()
        fragments.executePendingTransactions()
        page.setExploreMoreBackButtonTrigger(activity, activity.onBackPressedDispatcher, activity, fragments)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false to 0, calls.contains("open") to fragments.backStackEntryCount)

        page.setExploreMoreBackButtonTrigger(activity, activity.onBackPressedDispatcher, activity, fragments)
        activity.onBackPressedDispatcher.onBackPressed()
        // On the root screen the back press opens Explore More instead of finishing, and the next
        // back press finishes.
        assertEquals(true to false, calls.contains("open") to activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
