// Stand-in for Google Mobile Ads' Ad Manager view (an ad service, not served here). A load answers
// on the main thread: a request with an ad unit and a size is filled (loaded, then an impression),
// anything else fails with no fill. The line item and creative ids are made from the request.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo

class AdManagerAdView(context: Context) : View(context) {
    var adListener: AdListener? = null
    var adUnitId: String = ""
    var adSizes: Array<AdSize>? = null
        private set
    var adSize: AdSize? = null
        private set
    var responseInfo: ResponseInfo? = null
        private set

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = arrayOf(*sizes)
    }

    fun loadAd(request: AdManagerAdRequest) {
        Log.d(TAG, "loadAd $adUnitId $request test devices ${MobileAds.getRequestConfiguration().testDeviceIds}")
        val main = Handler(Looper.getMainLooper())
        main.post {
            val size = adSizes?.firstOrNull()
            if (adUnitId.isBlank() || size == null) {
                adListener?.onAdFailedToLoad(LoadAdError(3, "No fill for ad unit '$adUnitId'."))
                return@post
            }
            val id = Integer.toHexString((adUnitId + request).hashCode())
            responseInfo = ResponseInfo(Bundle().apply {
                putString("line_item_id", "li-$id")
                putString("creative_id", "cr-$id")
            })
            adSize = size
            adListener?.onAdLoaded()
            main.post { adListener?.onAdImpression() }
        }
    }

    fun pause() {
        Log.d(TAG, "pause $adUnitId")
    }

    fun resume() {
        Log.d(TAG, "resume $adUnitId")
    }

    companion object {
        private const val TAG = "AdManagerAdView"
    }
}
