/*
 * Gives the widget's list a TopStoriesRemoteViewsFactory, built on the application context, for
 * each bind request.
 */
package com.ralmera.cellitnews.kabb

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget's list its rows.
 */
class TopStoriesWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        TopStoriesRemoteViewsFactory(applicationContext)
}
