/*
 * Each event kind with its string value, such as APP_OPEN with app_open.
 */
package com.evdeno.tradecore.core.support

enum class EventType(val value: String) {
    APP_OPEN("app_open"),
    APP_CLOSED("app_closed"),
    AD_REQUEST("ad_request"),
    AD_RESPONSE("ad_response"),
    AD_IMPRESSION("ad_impression"),
    SDK_INFO("sdk_info")
}
