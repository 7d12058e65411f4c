/*
 * Keeps the SDK's string values in a private SharedPreferences file named tradecore; a missing key
 * reads as null, and writes are applied asynchronously.
 */
package com.evdeno.tradecore.core.support

import android.content.Context

/**
 * The SDK's own key-value storage.
 */
internal class StorageManager(context: Context) {
    private val preferences = context.getSharedPreferences("tradecore", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
