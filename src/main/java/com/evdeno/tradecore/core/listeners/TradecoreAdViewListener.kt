/*
 * The app's callbacks for one ad view; TradecoreAdView calls onAdFailed when a load can't start.
 */
package com.evdeno.tradecore.core.listeners

import com.evdeno.tradecore.core.TradecoreAd
import com.evdeno.tradecore.core.TradecoreError

interface TradecoreAdViewListener {
    fun onAdLoaded(ad: TradecoreAd)
    fun onAdImpression(ad: TradecoreAd)
    fun onAdClicked(ad: TradecoreAd)
    fun onAdOpened(ad: TradecoreAd)
    fun onAdClosed(ad: TradecoreAd)
    fun onAdFailed(error: TradecoreError)
}
