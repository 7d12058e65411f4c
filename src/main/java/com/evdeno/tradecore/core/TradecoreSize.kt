/*
 * An ad's width and height; ConfigManager builds these from zone sizes.
 */
package com.evdeno.tradecore.core

data class TradecoreSize(val width: Int, val height: Int)
