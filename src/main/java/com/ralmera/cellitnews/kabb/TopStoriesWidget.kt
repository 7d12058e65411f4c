package com.ralmera.cellitnews.kabb

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Implementation of App Widget functionality.
 */
class TopStoriesWidget : AppWidgetProvider() {
    /**
     * For each widget, the empty-state layout is shown first. It is then replaced by the list
     * layout bound to TopStoriesWidgetService.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Show the loading/empty state immediately
            val emptyViews = RemoteViews(context.packageName, R.layout.top_stories_empty_state)
            appWidgetManager.updateAppWidget(appWidgetId, emptyViews)
            val intent = Intent(context, TopStoriesWidgetService::class.java)
            val views = RemoteViews(context.packageName,R.layout.top_stories_widget)
            // Set up the PendingIntent template for launching full stories app
            val fullAppIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // FLAG_MUTABLE lets each row's fill-in intent add its URI and extras to this template.
            // Request code 0 is shared by every widget id, and FLAG_UPDATE_CURRENT refreshes the
            // existing intent.
            val fullAppPendingIntent = PendingIntent.getActivity(
                context,
                0,
                fullAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // Define the view to show when the list is empty
            views.setEmptyView(R.id.widget_list, R.id.widget_empty)
            // Attach the service to the list
            views.setRemoteAdapter(R.id.widget_list, intent)

            // This template is used by items to fill in the specific Intent (like the URL)
            views.setPendingIntentTemplate(R.id.widget_list, fullAppPendingIntent)
            // Triggers onDataSetChanged so the list re-reads the stored JSON on each update.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Runs when the first instance is placed and logs one install event.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Top Stories Widget")
        bundle.putString("station", "KABB")
        firebaseAnalytics.logEvent("app_widget_install", bundle)
    }
}
