package com.ralmera.cellitnews.kabb

import android.app.Application
import android.content.Context
import androidx.work.Configuration

/**
 * The application. It keeps the top stories JSON that FetchDataWorker fetches and the widget rows
 * read, and starts WorkManager on demand.
 */
class MainApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    companion object {
        /** The system property that points the app at another feed, such as the local stand-in. */
        const val FEED_URL_PROPERTY = "cellitnews.feed.url"
        private const val DEFAULT_FEED_URL = "https://mobileapi.newsapp.example/api/v1/topstories"
        private const val PREFS_NAME = "top_stories"
        private const val KEY_TOP_STORIES_JSON = "top_stories_json"

        val feedUrl: String
            get() = System.getProperty(FEED_URL_PROPERTY) ?: DEFAULT_FEED_URL

        /** Returns the stored top stories JSON, or null when nothing has been fetched yet. */
        fun getTopStoriesJson(context: Context): String? =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TOP_STORIES_JSON, null)

        fun setTopStoriesJson(context: Context, json: String) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOP_STORIES_JSON, json).apply()
        }
    }
}
