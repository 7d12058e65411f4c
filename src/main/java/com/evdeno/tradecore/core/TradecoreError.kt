/*
 * An error handed to the app's listeners, carrying only its message.
 */
package com.evdeno.tradecore.core

data class TradecoreError(val message: String)
