package com.ralmera.cellitnews.kabb

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import localserver.NewsFeedServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import testsupport.waitFor

/**
 * Runs the news app as a phone would: the feed stand-in on loopback, a placed widget, the list
 * that asks for data, the worker that fetches it, the rows, and the story a tapped row opens.
 */
@RunWith(RobolectricTestRunner::class)
class NewsWidgetExample {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        NewsFeedServer(File("stubs/localserver/top_stories.json")).use { feed ->
            System.setProperty(MainApplication.FEED_URL_PROPERTY, feed.feedUrl)
            val app = RuntimeEnvironment.getApplication()
            val widgets = shadowOf(AppWidgetManager.getInstance(app))

            // The launcher places the widget: onEnabled for the first one, then onUpdate.
            val widgetId = widgets.createWidget(TopStoriesWidget::class.java, R.layout.top_stories_widget)
            val widgetView = widgets.getViewFor(widgetId)
            val list = widgetView.findViewById<ListView>(R.id.widget_list)!!
            println("widget $widgetId shows list ${list.javaClass.simpleName}, empty view visible: " +
                (widgetView.findViewById<View>(R.id.widget_empty)!!.visibility == View.VISIBLE))

            // The launcher binds the list to the service and asks for the rows.
            val serviceIntent = Intent(app, TopStoriesWidgetService::class.java)
            val service = Robolectric.buildService(TopStoriesWidgetService::class.java, serviceIntent).create().get()
            val factory = service.onGetViewFactory(serviceIntent)
            factory.onCreate()
            factory.onDataSetChanged()
            println("rows before the fetch: ${factory.count}")

            waitFor { MainApplication.getTopStoriesJson(app) != null }
            println("stored JSON: ${MainApplication.getTopStoriesJson(app)?.length ?: 0} characters")

            // The widget's list was told its data changed: the launcher asks again.
            factory.onDataSetChanged()
            println("rows after the fetch: ${factory.count}")
            val parent = FrameLayout(app)
            var firstRow: View? = null
            for (position in 0 until factory.count) {
                // As the launcher's list adapter does, the row is applied as a collection item.
                val row = factory.getViewAt(position)!!.apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, parent)
                if (firstRow == null) firstRow = row
                println("row $position: ${describe(row)}")
            }

            // Tapping the first row: the template intent filled in by the row's intent.
            val template = shadowOf(list.tag as PendingIntent).savedIntent
            println("row click template opens ${template.component?.shortClassName}")
            val fillIn = fillInIntentOf(firstRow!!)
            val open = Intent(app, MainActivity::class.java).apply { fillIn(fillIn, 0) }
            val activity = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("MainActivity shows: ${(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text}")
        }
    }

    private fun describe(row: View): String {
        val heading = row.findViewById<TextView>(R.id.item_heading)!!.text
        val tagColour = (heading as? Spanned)?.getSpans(0, heading.length, ForegroundColorSpan::class.java)
            ?.joinToString { " tag colour #%08X".format(it.foregroundColor) } ?: ""
        val title = row.findViewById<TextView>(R.id.item_title)!!.text
        val fillIn = fillInIntentOf(row)
        val image = shadowOf(row.findViewById<ImageView>(R.id.item_image)!!.drawable).createdFromResId
        return "image=${if (image == R.mipmap.ic_launcher) "launcher icon" else "story image"} heading=\"$heading\"$tagColour title=\"$title\" url=${fillIn.dataString} " +
            "extras={title=${fillIn.getStringExtra("title")}, widget=${fillIn.getStringExtra("widget")}}"
    }

    /** The intent that a row adds to the list's click template, as the launcher reads it. */
    private fun fillInIntentOf(row: View): Intent {
        val response = row.findViewById<View>(R.id.list_item_root)!!.getTag(com.android.internal.R.id.fillInIntent)
        return ReflectionHelpers.getField(response, "mFillIntent")
    }
}
