/*
 * Stack parameters for Google Ad Manager; testDevices is null unless given.
 */
package com.evdeno.tradecore.core.parameters

class TradecoreGamStackParameters(val testDevices: List<String>? = null) : TradecoreStackParameters
