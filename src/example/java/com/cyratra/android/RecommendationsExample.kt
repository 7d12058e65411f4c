/*
 * A Robolectric test plays an app that shows recommendations: it points the network manager at a
 * local recommendations server, sets global and page properties, and places four units on one
 * screen. It then fetches them, clicks items, refreshes the page under three view-id settings,
 * resets it, and drives explore more, including its back-button trigger. Every listener callback
 * goes through call into the shared calls list. The waitFor conditions count entries in that list
 * to know when asynchronous fetches have finished. The server URL property is set before anything
 * is built, and initExploreMore runs before the showExploreMore calls that are expected to display
 * a sheet.
 */
package com.cyratra.android

import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.listeners.TBLClassicBannerListener
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.listeners.TBLExploreMoreClassicListener
import com.cyratra.android.listeners.TBLStoriesListener
import localserver.RecommendationsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.waitFor

/**
 * Does an app's part in a FragmentActivity: a page with four units, their content and clicks,
 * page refreshes and reset, then explore more and its back-button trigger.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendationsExample {

    /**
     * The waitFor conditions match on the text of these entries, for example by suffix
     * "onAdReceiveSuccess", so the wording in call sites must keep that ending.
     */
    private val calls = mutableListOf<String>()
    /**
     * println returns Unit, and also passes it on, so this fits every listener override that
     * returns Unit.
     */
    private fun call(text: String) = println("listener: $text").also { calls.add(text) }

    /**
     * Each unit gets its own listener, prefixed with its name, so one count by suffix covers every
     * unit while the log still tells them apart.
     */
    private fun listenerFor(name: String) = object : TBLClassicListener() {
        override fun onAdReceiveSuccess() = call("$name onAdReceiveSuccess")
        override fun onAdReceiveFail(error: String) = call("$name onAdReceiveFail $error")
        override fun onResizeWithCorrectSize(serialHeightNumber: Int, heightPx: Int) = call("$name onResizeWithCorrectSize #$serialHeightNumber ${heightPx}px")
        override fun onUpdateContentCompleted() = call("$name onUpdateContentCompleted")
        override fun onTaboolaWidgetOnTop() = call("$name onTaboolaWidgetOnTop")
        override fun onEvent(actionType: Int, data: String) = call("$name onEvent $actionType")
        override fun onItemClick(placementName: String, itemId: String, clickUrl: String, isOrganic: Boolean, customData: String): Boolean {
            call("$name onItemClick $itemId organic=$isOrganic -> the app opens organic items itself")
            return false
        }
    }

    /**
     * The unit's first child is expected to be a ViewGroup whose children are all TextViews, and
     * any other shape throws ClassCastException. Newlines become " | ", so an item "Park
     * opens\nCity" prints as "Park opens | City".
     */
    private fun items(unit: TBLClassicUnit): List<String> {
        val list = unit.getChildAt(0) as ViewGroup
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString().replace("\n", " | ") }
    }

    @Test
    fun run() {
        // use closes the server even when an assertion or wait fails. The property is set first,
        // ahead of anything that could send a request.
        RecommendationsServer().use { server ->
            System.setProperty(TBLNetworkManager.SERVER_URL_PROPERTY, server.baseUrl)
            // setup() moves the activity through create, start and resume, so it can take a
            // content view and host fragments.
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            activity.setContentView(screen)

            // Initialization comes before getClassicPage, because the page and its units are built
            // on what init set up.
            Taboola.init(TBLPublisherInfo("station-news-app"))
            Taboola.setGlobalExtraProperties(hashMapOf("darkMode" to "false"))
            val page = Taboola.getClassicPage("https://www.station.example/news/local/city-council-approves-park", "article")
                .setUserId("reader-42").setTargetType("mix").setPageId("article-1001").setTag("local")
                .setMediatedVia("none").setAutoResizeHeight(true).setProgressBarEnabled(true)
                .setPageExtraProperties(hashMapOf("setFetchPolicy" to "1", "section" to "local"))

            // The first three units get listeners that record calls. The banner's listener
            // overrides nothing, so it records no calls.
            val classic = page.build(activity, "Below Article Thumbnails", "thumbnails-a", 1, listenerFor("classic"))
            val compose = page.buildComposeUnit(activity, "Mid Article", "thumbnails-b", 1, listenerFor("compose"))
            val banner = page.createBannerWithPlacement(activity, "Banner", "thumbnails-banner", object : TBLClassicBannerListener() {})
            val stories = page.buildStoriesUnit(activity, "Stories Feed", "stories-a", object : TBLStoriesListener() {
                override fun onAdReceiveSuccess() = call("stories onAdReceiveSuccess")
            })
            // All four units stack in the vertical layout, in build order.
            listOf(classic, compose, banner, stories).forEach { screen.addView(it) }

            println("== fetchAllUnitsContent (serial fetch policy), page view id ${page.pageViewId}")
            page.fetchAllUnitsContent()
            // The wait is for 3 successes, not 4: the banner records nothing, so the three
            // successes come from classic, compose and stories.
            waitFor { calls.count { it.endsWith("onAdReceiveSuccess") } == 3 }
            server.requests.forEach { println("request: $it") }
            println("classic shows: ${items(classic)}")
            println("compose shows: ${items(compose)}")
            println("banner shows: ${items(banner)} (page actions leave banners out)")

            println("== clicks")
            // The clicks reach into the first unit's item list directly, the same list that
            // items() reads.
            val list = classic.getChildAt(0) as ViewGroup
            list.getChildAt(0).performClick()
            // nextStartedActivity takes the next intent off the shadow's queue, so each print
            // shows what the click just before it started, or null if it started nothing.
            println("opened: ${shadowOf(activity.application).nextStartedActivity?.dataString}")
            list.getChildAt(1).performClick()
            println("opened: ${shadowOf(activity.application).nextStartedActivity?.dataString}")

            // Requests are cleared first, so the printed viewIds belong to this refresh alone. The
            // wait counts from the current total: after the first fetch's 3 successes, it waits
            // for 6.
            fun refreshAndShow(label: String) {
                server.requests.clear()
                val successes = calls.count { it.endsWith("onAdReceiveSuccess") }
                page.refreshPage()
                waitFor { calls.count { it.endsWith("onAdReceiveSuccess") } == successes + 3 }
                println("$label: page view id ${page.pageViewId}, units' view ids ${server.requests.map { it["viewId"] }}")
            }
            println("== refreshPage")
            refreshAndShow("keep view id (default)")
            // This switches the refresh behaviour through a page extra property. The next refresh
            // prints the effect of that switch.
            page.setPageExtraProperties(hashMapOf("keepViewId" to "false"))
            refreshAndShow("keep view id off")
            page.requireDistinctViewIdsOnUnits(true)
            refreshAndShow("distinct view ids")
            // This runs main-looper tasks still queued from the refreshes before the page is
            // reset.
            shadowOf(Looper.getMainLooper()).idle()

            println("== resetPage")
            page.resetPage()
            println("classic shows ${items(classic).size} items, stories classic unit cleared too")

            println("== explore more")
            val exploreListener = object : TBLExploreMoreClassicListener() {
                override fun onAdReceiveSuccess() = call("exploreMore onAdReceiveSuccess")
                override fun exploreMoreDidOpen() = call("exploreMoreDidOpen")
                override fun exploreMoreDidClose() = call("exploreMoreDidClose")
                override fun exploreMoreDidReceiveError(error: String) = call("exploreMoreDidReceiveError $error")
            }
            // This call comes before initExploreMore; the printed line records that it is only
            // logged.
            page.showExploreMore(activity.supportFragmentManager)
            println("showExploreMore before initExploreMore: only logged")
            page.initExploreMore(activity, exploreListener, "Explore More", "thumbnails-feed", "https://www.station.example/news/local/city-council-approves-park")
            // This call comes after init but before the explore more content has arrived. The call
            // at 119 comes after it has arrived.
            page.showExploreMore(activity.supportFragmentManager)
            waitFor { calls.contains("exploreMore onAdReceiveSuccess") }
            page.showExploreMore(activity.supportFragmentManager)
            shadowOf(Looper.getMainLooper()).idle()
            // single() fails the run unless exactly one fragment exists once the looper is idle.
            val sheet = activity.supportFragmentManager.fragments.single()
            println("sheet shown: ${sheet.javaClass.simpleName}")
            // A further show request while the sheet is already up.
            page.showExploreMore(activity.supportFragmentManager)
            (sheet as androidx.fragment.app.DialogFragment).dismiss()
            // The server is expected to receive two reports after the sheet is dismissed.
            waitFor { server.reports.size == 2 }
            server.reports.forEach { println("report: $it") }

            println("== back-button trigger on the root screen")
            val backPage = Taboola.getClassicPage("https://www.station.example/news/weather/storm-warning-extended", "article")
            backPage.initExploreMore(activity, exploreListener, "Explore More Weather", "thumbnails-feed", "https://www.station.example/news/weather/storm-warning-extended")
            // The listener is shared with the first page, which already logged one success, so
            // this page's load makes the count 2.
            waitFor { calls.count { it == "exploreMore onAdReceiveSuccess" } == 2 }
            // Registers the back handler on the activity's dispatcher, with the activity also
            // passed as the context and in the third position, before any back press.
            backPage.setExploreMoreBackButtonTrigger(activity, activity.onBackPressedDispatcher, activity, activity.supportFragmentManager)
            activity.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            // Prints whether the first back press put a fragment on screen and whether the
            // activity began finishing.
            println("first back press: explore more sheet showing ${activity.supportFragmentManager.fragments.isNotEmpty()}, activity finishing ${activity.isFinishing}")
            activity.onBackPressedDispatcher.onBackPressed()
            println("second back press: activity finishing ${activity.isFinishing}")
        }
    }
}
