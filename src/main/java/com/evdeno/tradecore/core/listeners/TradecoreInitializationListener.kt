/*
 * Hears how TradecoreSDK.initialize ends; having no config gives onSdkFailedToInit.
 */
package com.evdeno.tradecore.core.listeners

import com.evdeno.tradecore.core.TradecoreError

interface TradecoreInitializationListener {
    fun onSdkInit()
    fun onSdkFailedToInit(error: TradecoreError)
}
