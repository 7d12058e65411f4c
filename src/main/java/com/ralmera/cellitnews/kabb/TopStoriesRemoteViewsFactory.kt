/*
 * Feeds a home-screen widget's list. onDataSetChanged rebuilds an in-memory list of teaser items
 * from the stored top-stories JSON, and getCount and getViewAt then turn each item into a
 * RemoteViews row. When no JSON is stored yet, it enqueues a one-time FetchDataWorker and leaves
 * the list empty for that pass. Only the first element of the stored array is read, and its
 * "teasers" array supplies the rows. Each row shows a colored status tag with a relative date, the
 * title, an image downloaded inside getViewAt, and a fill-in intent carrying the story URL.
 */
package com.ralmera.cellitnews.kabb

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.json.JSONArray

class TopStoriesRemoteViewsFactory(
    private val context: Context
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Written only by onDataSetChanged and onDestroy, and read by getCount and getViewAt, so row
     * positions index straight into it.
     */
    private val items = mutableListOf<TeaserItem>()

    override fun onCreate() { }

    override fun onDataSetChanged() {
        // Clearing first means a missing or malformed payload yields zero rows instead of the
        // previous list.
        items.clear()

        // Use the top stories JSON stored by MainApplication
        val dataJson = MainApplication.getTopStoriesJson(context)

        // The worker's result is not awaited here, so this pass ends with an empty list.
        if (dataJson == null) {
            // No stored data yet, so schedule a worker to fetch it
            val workRequest = OneTimeWorkRequest.Builder(FetchDataWorker::class.java).build()
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(workRequest)
        }

        if (dataJson != null) {
            try {
                // Any parse failure, such as a non-array payload or a missing "teasers" key, is
                // caught below, and items added before the failure stay in the list.
                val jsonArray = JSONArray(dataJson)
                if (jsonArray.length() > 0) {
                    val topStoriesJson = jsonArray.getJSONObject(0)
                    val teasersJson = topStoriesJson.getJSONArray("teasers")
                    val teaserCount = teasersJson.length()

                    for (i in 0 until teaserCount) {
                        val teaserObject = teasersJson.getJSONObject(i)

                        val title = teaserObject.optString("title")
                        val tagsArray = teaserObject.optJSONArray("teaserStatus")
                        // Only the first status is used, uppercased so getViewAt can match "NEW"
                        // or "UPDATED"; it is null when the array is absent.
                        val tag = tagsArray?.optString(0)?.uppercase()
                        val updatedDateRaw = teaserObject.optString("updatedDate")
                        // The raw value is expected as epoch milliseconds in text; non-numeric
                        // text gives an empty string.
                        val updatedDate = TopStoriesWidgetUtils.getRelativeDateString(updatedDateRaw)
                        // The JSON holds relative paths, so each is prefixed with a host; a
                        // missing field leaves just the host, since optString returns an empty
                        // string.
                        val teaserImage = "https://mobileapi.newsapp.example" + teaserObject.optString("small1x1Url")
                        val url = "https://www.station.example" + teaserObject.optString("url")

                        val item = TeaserItem(title, updatedDate, tag, teaserImage, url)
                        items.add(item)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onDestroy() {
        items.clear()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getViewAt(position: Int): RemoteViews? {
        // Returning null keeps a position past the current list size from throwing.
        if (position >= items.size) return null

        val item = items[position]
        val rv = RemoteViews(context.packageName, R.layout.top_stories_list_item)

        val textHeading = item.updatedDate
        val tag = item.storyStatus

        // Create a color for the "NEW" tag
        val tagColor = ContextCompat.getColor(context, R.color.widget_new_tag_color)
        val updatedTagColor = ContextCompat.getColor(context, R.color.widget_updated_tag_color)

        // Render the "NEW" or "UPDATED" status textView
        val headingText: CharSequence = if (tag == "NEW") {
            val fullText = "$tag • $textHeading"
            val spannable = SpannableString(fullText)
            spannable.setSpan(
                ForegroundColorSpan(tagColor),
                0,
                tag.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable // Return the colored span here
        } else if (tag == "UPDATED") {
            val fullText = "$tag • $textHeading"
            val spannable = SpannableString(fullText)
            spannable.setSpan(
                ForegroundColorSpan(updatedTagColor),
                0,
                tag.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable // Return the updated colored span
        } else {
            // Any other tag, including null, shows the date text alone.
            textHeading // Returns a simple String directly
        }

        rv.setTextViewText(R.id.item_heading, headingText)
        rv.setTextViewText(R.id.item_title, item.title)

        // The download runs inline, so each row waits for its image; a null bitmap falls through
        // to the launcher icon.
        val bitmapImage = TopStoriesWidgetUtils.fetchBitmapFromUrl(item.imageUrl)
        // Corner radius in pixels (adjust this value as needed)
        val roundedBitmap = bitmapImage?.let { TopStoriesWidgetUtils.getRoundedCornerBitmap(it, 10.0f) }
        if (roundedBitmap != null) {
            rv.setImageViewBitmap(R.id.item_image, roundedBitmap)
        } else {
            // Fallback to placeholder image if loading fails
            rv.setImageViewResource(R.id.item_image, R.mipmap.ic_launcher)
        }

        // This makes the whole item clickable using the same PendingIntent from Provider
        val fillInIntent = Intent().apply {
            // These fields are merged into the PendingIntent template set on the list, so the
            // launched activity receives the story URL as its data.
            data = Uri.parse(item.deeplinkUrl)
            putExtra("title", item.title)
            putExtra("widget", "true")
        }
        rv.setOnClickFillInIntent(R.id.list_item_root, fillInIntent)

        return rv
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    /**
     * Each id equals its list position.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
