package com.evdeno.tradecore.core.support

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.evdeno.tradecore.core.internal.event.EventManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Watches the app's activities: when the last one stops the app went to the background, and the
 * app closed event is sent; when one starts again the advertising id is read anew.
 */
internal class BackgroundManager(
    context: Context,
    private val event: EventManager,
    private val advertisingIdManager: AdvertisingIdManager
) : Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) {
            GlobalScope.launch { advertisingIdManager.refresh() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // An activity started before the SDK counts as started too.
        startedActivities = maxOf(0, startedActivities - 1)
        if (startedActivities == 0) {
            event.sendAppClosedEvent()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
