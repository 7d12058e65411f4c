/*
 * Tests the top-stories home screen widget end to end. Covered are widget placement, the
 * RemoteViewsFactory building rows from stored JSON, FetchDataWorker downloading the feed from a
 * local server into storage, relative date strings, and MainActivity showing a tapped story.
 * WorkManager's process-wide instance is cleared before each test, and the feed server and its URL
 * property are cleaned up after. factoryWith stores JSON when given, builds a factory and loads
 * its data; with nothing stored, that load leads to a fetch job. fetchWork then polls the fetch
 * jobs by tag until they reach the state a test waits for.
 */
package com.ralmera.cellitnews.kabb

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import localserver.NewsFeedServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NewsWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Serves the stub file's contents as the feed.
     */
    private val feed = NewsFeedServer(File("stubs/localserver/top_stories.json"))

    @Before
    fun startWorkManager() {
        // WorkManager is a process-wide singleton: each test's application starts its own on demand.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        // Also drops any delegate, so getInstance falls back to a default instance created on
        // demand for this test's application.
        WorkManagerImpl.setDelegate(null)
    }

    @After
    fun stopFeed() {
        feed.close()
        System.clearProperty(MainApplication.FEED_URL_PROPERTY)
    }

    private fun factoryWith(json: String?): TopStoriesRemoteViewsFactory {
        // A null json leaves storage as it is, e.g. to read what a worker stored.
        json?.let { MainApplication.setTopStoriesJson(app, it) }
        // onDataSetChanged loads the rows, so count is meaningful right after.
        return TopStoriesRemoteViewsFactory(app).apply { onDataSetChanged() }
    }

    /**
     * Every 20 ms, for at most 20 seconds, it idles the main looper and returns once all jobs
     * satisfy until; an empty list satisfies all() at once.
     */
    private fun fetchWork(until: (WorkInfo) -> Boolean = { true }): List<WorkInfo> {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val infos = WorkManager.getInstance(app).getWorkInfosByTag(FetchDataWorker::class.java.name).get()
            if (infos.all(until) || System.currentTimeMillis() > deadline) return infos
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Builds one teaser: a null status leaves out teaserStatus, and updatedDate is epoch
     * milliseconds minutesAgo before now.
     */
    private fun teaser(title: String, status: String?, minutesAgo: Long) =
        """{"title":"$title",${status?.let { "\"teaserStatus\":[\"$it\"]," } ?: ""}""" +
            """"updatedDate":"${System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo)}","small1x1Url":"/i.jpg","url":"/s/$title"}"""

    @Test
    fun placingTheWidgetShowsTheListBoundToTheServiceAndLogsTheInstall() {
        ShadowLog.clear()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Creating the widget inflates the widget layout as the launcher would show it.
        val view = widgets.getViewFor(widgets.createWidget(TopStoriesWidget::class.java, R.layout.top_stories_widget))

        val list = view.findViewById<ListView>(R.id.widget_list)!!
        // The list's empty view is the layout's empty placeholder.
        assertEquals(view.findViewById(R.id.widget_empty), list.emptyView)
        // The list's tag holds the PendingIntent that opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(list.tag as PendingIntent).savedIntent.component!!.className)
        // Placing the widget logs exactly one analytics line, and it names app_widget_install.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg.contains("app_widget_install"))
    }

    @Test
    fun withNothingStoredTheWorkerFetchesStoresAndTheRowsAppear() {
        // Set before the factory runs, so the fetch it triggers goes to the local server.
        System.setProperty(MainApplication.FEED_URL_PROPERTY, feed.feedUrl)
        // With nothing stored there are no rows, but a fetch job is scheduled.
        assertEquals(0, factoryWith(null).count)

        assertEquals(WorkInfo.State.SUCCEEDED, fetchWork { it.state.isFinished }.single().state)
        // The worker stores the feed text verbatim.
        assertEquals(File("stubs/localserver/top_stories.json").readText(), MainApplication.getTopStoriesJson(app))
        // The stub feed holds three teasers, so three rows.
        assertEquals(3, factoryWith(null).count)
    }

    @Test
    fun aFailingFeedStoresNothingAndIsRetried() {
        // The missing path makes the fetch fail.
        System.setProperty(MainApplication.FEED_URL_PROPERTY, feed.feedUrl + "/missing")
        factoryWith(null)

        // After one failed attempt the job is back in ENQUEUED with runAttemptCount 1, meaning it
        // will be retried.
        assertEquals(WorkInfo.State.ENQUEUED to 1, fetchWork { it.runAttemptCount > 0 && it.state == WorkInfo.State.ENQUEUED }.single().let { it.state to it.runAttemptCount })
        assertNull(MainApplication.getTopStoriesJson(app))
    }

    @Test
    fun rowsCarryTaggedHeadingsTitlesFallbackImagesAndClickIntents() {
        // Four teasers: "new" 5 minutes old, "Updated" 120 minutes, no status 1 minute, and "live"
        // 1 minute.
        val factory = factoryWith("""[{"teasers":[${teaser("a", "new", 5)},${teaser("b", "Updated", 120)},${teaser("c", null, 1)},${teaser("d", "live", 1)}]}]""")
        // Marks each row as a collection child, as the widget host would, so the row's fill-in
        // intent is applied.
        val rows = (0 until factory.count).map { factory.getViewAt(it)!!.apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, FrameLayout(app)) }
        val headings = rows.map { it.findViewById<TextView>(R.id.item_heading)!!.text }

        // Statuses are upper-cased before the bullet; "live" shows no tag, like no status; 120
        // minutes becomes "2 hours ago".
        assertEquals(listOf("NEW • 5 minutes ago", "UPDATED • 2 hours ago", "1 minute ago", "1 minute ago"), headings.map { it.toString() })
        // Each span is recorded as colour, start and end; a plain string heading gives null.
        val colours = headings.map { h -> (h as? Spanned)?.getSpans(0, h.length, ForegroundColorSpan::class.java)?.map { Triple(it.foregroundColor, h.getSpanStart(it), h.getSpanEnd(it)) } }
        // The NEW colour covers only the three letters of the tag, not the bullet.
        assertEquals(listOf(Triple(ContextCompat.getColor(app, R.color.widget_new_tag_color), 0, 3)), colours[0])
        // UPDATED is coloured over its seven letters only.
        assertEquals(listOf(Triple(ContextCompat.getColor(app, R.color.widget_updated_tag_color), 0, 7)), colours[1])
        assertTrue(colours[2].isNullOrEmpty() && colours[3].isNullOrEmpty())
        assertEquals("a", rows[0].findViewById<TextView>(R.id.item_title)!!.text.toString())
        // The row's image is the launcher icon, used as the fallback image.
        assertEquals(R.mipmap.ic_launcher, shadowOf(rows[0].findViewById<ImageView>(R.id.item_image)!!.drawable).createdFromResId)

        // The fill-in intent sits in the row root's tag and is read through its private field.
        val fillIn = ReflectionHelpers.getField<Intent>(
            rows[1].findViewById<ViewGroup>(R.id.list_item_root)!!.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent")
        // The relative story path "/s/b" is resolved against the station's site.
        assertEquals(Uri.parse("https://www.station.example/s/b"), fillIn.data)
        assertEquals("b", fillIn.getStringExtra("title"))
        // The widget extra is the string "true", not a boolean.
        assertEquals("true", fillIn.getStringExtra("widget"))
        // An index past the last row gives null.
        assertNull(factory.getViewAt(4))
    }

    @Test
    fun unparsableJsonLeavesTheListEmptyWithoutAFetch() {
        // Malformed stored JSON yields no rows and schedules no fetch.
        assertEquals(0, factoryWith("{not json").count)
        assertTrue(fetchWork().isEmpty())
    }

    @Test
    fun relativeDatesTruncateEachUnitAndPluraliseAboveOne() {
        // Feeds the formatter an epoch-millis string from the given number of minutes ago.
        fun ago(minutes: Long) = TopStoriesWidgetUtils.getRelativeDateString(
            (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes)).toString())
        val day = 24 * 60L
        // Zero stays singular: the plural "s" appears only above one.
        assertEquals("0 minute ago", ago(0))
        assertEquals("59 minutes ago", ago(59))
        // 90 minutes truncates to 1 hour.
        assertEquals("1 hour ago", ago(90))
        assertEquals("23 hours ago", ago(day - 1))
        assertEquals("1 day ago", ago(day))
        // 45 days is 1 month, and 364 days is still 12 months rather than a year.
        assertEquals("1 month ago", ago(45 * day))
        assertEquals("12 months ago", ago(364 * day))
        // 400 days truncates to 1 year, and 800 days to 2.
        assertEquals("1 year ago", ago(400 * day))
        assertEquals("2 years ago", ago(800 * day))
        // A non-numeric date gives an empty string.
        assertEquals("", TopStoriesWidgetUtils.getRelativeDateString("yesterday"))
    }

    @Test
    fun tappingARowOpensMainActivityOnThatStory() {
        // This mirrors a row tap: the story URL as data plus the title extra.
        val intent = Intent(app, MainActivity::class.java).setData(Uri.parse("https://www.station.example/s/a")).putExtra("title", "A story")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val shown = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        // MainActivity shows the title and the URL on two lines in one TextView.
        assertEquals("A story\nhttps://www.station.example/s/a", shown.text.toString())
    }
}
