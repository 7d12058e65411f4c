/*
 * Decides whether each analytics event is sent, and posts prepared JSON event bodies to the events
 * endpoint. setEventConfig must run with the server configuration first. Until then eventsConfig
 * is null, and every gated send method only logs that the event is ignored. When a flag is on, the
 * method launches a coroutine in GlobalScope and hands this manager to the matching sender object,
 * so the caller neither waits nor sees failures. sendEvent is the suspend function that performs
 * the actual POST.
 */
package com.evdeno.tradecore.core.internal.event

import android.content.Context
import com.evdeno.tradecore.core.support.AdImpressionEventSender
import com.evdeno.tradecore.core.support.AdRequestEventSender
import com.evdeno.tradecore.core.support.AdResponseEventSender
import com.evdeno.tradecore.core.support.AppClosedEventSender
import com.evdeno.tradecore.core.support.AppOpenEventSender
import com.evdeno.tradecore.core.support.NetworkClient
import com.evdeno.tradecore.core.support.SdkInfoEventSender
import com.evdeno.tradecore.core.support.SdkNotInitializedEventSender
import com.evdeno.tradecore.core.internal.AdResponseEventInfo
import com.evdeno.tradecore.core.internal.LogUtil
import com.evdeno.tradecore.core.internal.config.ZoneAdConfig
import com.evdeno.tradecore.core.internal.network.data.ResponseConfigDto
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal class EventManager(
    private val networkManager: NetworkClient,
    context: Context
) {

    /**
     * Built once from the context passed in; the context itself is not kept as a field.
     */
    val eventBuilder = EventBuilder(context)

    /**
     * Null until setEventConfig runs. Only setEventConfig can change it, because the setter is
     * private.
     */
    var eventsConfig: EventConfig? = null
        private set

    fun sendAdImpressionEvent(
        transactionId: String,
        customAdUnitId: String?,
        refreshCount: Int,
        zone: ZoneAdConfig,
        responseInfo: AdResponseEventInfo
    ) {
        // Comparing with true treats a null config and a false flag the same way, so both lead to
        // the log branch.
        if (eventsConfig?.adImpression == true) {
            GlobalScope.launch {
                AdImpressionEventSender.send(
                    this@EventManager,
                    transactionId,
                    customAdUnitId,
                    refreshCount,
                    zone,
                    responseInfo
                )
            }
        } else {
            LogUtil.d(TAG, "Ad response event is ignored.")
        }
    }

    fun sendAdRequestEvent(transactionId: String, zoneId: String?) {
        if (eventsConfig?.adRequest == true) {
            GlobalScope.launch {
                AdRequestEventSender.send(
                    this@EventManager,
                    transactionId,
                    zoneId
                )
            }
        } else {
            LogUtil.d(TAG, "Ad request event is ignored.")
        }
    }

    fun sendAdResponseEvent(
        transactionId: String,
        customAdUnitId: String?,
        refreshCount: Int,
        zone: ZoneAdConfig,
        responseInfo: AdResponseEventInfo
    ) {

        if (eventsConfig?.adResponse == true) {
            GlobalScope.launch {
                AdResponseEventSender.send(
                    this@EventManager,
                    transactionId,
                    customAdUnitId,
                    refreshCount,
                    zone,
                    responseInfo
                )
            }
        } else {
            LogUtil.d(TAG, "Ad response event is ignored.")
        }
    }

    fun sendAppClosedEvent() {
        if (eventsConfig?.appClosed == true) {
            GlobalScope.launch {
                AppClosedEventSender.send(this@EventManager)
            }
        } else {
            LogUtil.d(TAG, "App closed event is ignored.")
        }
    }

    fun sendAppOpenEvent() {
        if (eventsConfig?.appOpen == true) {
            GlobalScope.launch {
                AppOpenEventSender.send(this@EventManager)
            }
        } else {
            LogUtil.d(TAG, "App open event is ignored.")
        }
    }

    /**
     * This is the only send method with no eventsConfig check. It launches even before
     * setEventConfig has run.
     */
    fun sendIsNotInitializedEvent(
        transactionId: String,
        zoneId: String?,
        errors: List<SdkInfoData>
    ) {
        GlobalScope.launch {
            SdkNotInitializedEventSender.send(
                this@EventManager, transactionId, zoneId, errors
            )
        }
    }

    fun sendSdkInfoEvent(
        transactionId: String,
        zone: ZoneAdConfig?,
        warnings: List<SdkInfoData>,
        errors: List<SdkInfoData>
    ) {
        // zone is nullable here, unlike the ad response and impression paths.
        if (eventsConfig?.sdkInfo == true) {
            GlobalScope.launch {
                SdkInfoEventSender.send(this@EventManager,
                    transactionId,
                    zone,
                    warnings,
                    errors)
            }
        } else {
            LogUtil.d(TAG, "Sdk info event is ignored.")
        }
    }

    fun setEventConfig(
        networkConfig: ResponseConfigDto
    ) {
        // If the server sends no events object, every flag becomes false. For example, appOpen 1,
        // adRequest 0 and sdkInfo absent give true, false and false.
        val events = networkConfig.events

        // Each event type is enabled only when the server sends 1 for it.
        eventsConfig = EventConfig(
            appOpen = events?.appOpen == 1,
            appClosed = events?.appClosed == 1,
            adRequest = events?.adRequest == 1,
            adResponse = events?.adResponse == 1,
            adImpression = events?.adImpression == 1,
            sdkInfo = events?.sdkInfo == 1
        )
    }

    /**
     * The string is sent as is with the application/json media type, to the relative path
     * sdk/v1/events on the network client.
     */
    suspend fun sendEvent(
        eventBody: String
    ) {
        val body = eventBody.toRequestBody("application/json".toMediaType())
        val response = networkManager.post("sdk/v1/events", body)
        // Only a null response is treated as failure, and it is merely logged: there is no retry
        // and nothing is thrown. A non-null response is not inspected.
        if (response == null) {
            LogUtil.d(TAG, "Failed to send event.")
        }
    }

    companion object {
        private const val TAG = "EventManager"
    }
}
