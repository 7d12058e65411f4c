/*
 * Holds one on/off flag per event type, checked before sending.
 */
package com.evdeno.tradecore.core.internal.event

data class EventConfig(
    val appOpen: Boolean,
    val appClosed: Boolean,
    val adRequest: Boolean,
    val adResponse: Boolean,
    val adImpression: Boolean,
    val sdkInfo: Boolean
)
