package com.ralmera.cellitnews.kabb

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Fetches the top stories feed, stores it through MainApplication and tells every placed widget
 * that its list data changed. A failed fetch stores nothing and asks WorkManager to retry.
 */
class FetchDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val json = TopStoriesWidgetUtils.fetchTeaserData(MainApplication.feedUrl) ?: return Result.retry()
        MainApplication.setTopStoriesJson(applicationContext, json)

        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(applicationContext, TopStoriesWidget::class.java))
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_list)
        return Result.success()
    }
}
