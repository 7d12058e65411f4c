// Stand-in for the AdMob mediation adapter of Google Mobile Ads (an ad service, not served here):
// only its class is used, as the key of a request's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
