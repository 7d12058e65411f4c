package com.evdeno.tradecore.core.internal.event

/**
 * One warning or error for an sdk info event: where it happened and what.
 */
data class SdkInfoData(val className: String, val method: String, val message: String)
