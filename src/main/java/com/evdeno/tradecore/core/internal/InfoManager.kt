package com.evdeno.tradecore.core.internal

import android.content.Context

/**
 * Holds the application context for device and app information.
 */
internal class InfoManager(private val context: Context)
