/*
 * Writes to Android's log under one fixed tag; d puts the caller's tag in front of the message.
 */
package com.evdeno.tradecore.core.internal

import android.util.Log

internal object LogUtil {
    private const val TAG = "Tradecore"

    fun d(tag: String, message: String) {
        Log.d(TAG, "$tag: $message")
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
