package com.evdeno.tradecore.core.support

import android.content.Context

/**
 * Reads the user's consent where a consent platform stores it: the app's default preferences,
 * under the IAB keys.
 */
internal class UserConsentManager(context: Context) {
    private val preferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    /** Whether storage on the device is allowed: TCF purpose 1, allowed when no platform has set it. */
    fun getConsentState(): Boolean =
        preferences.getString("IABTCF_PurposeConsents", null)?.startsWith("1") ?: true

    fun getConsentString(): String? = preferences.getString("IABGPP_HDR_GppString", null)
}
