/*
 * Builds JSON event strings that describe the app, the device and the SDK. Each event also carries
 * a UTC time, a per-instance session id, consent data and a limit-ad-tracking flag.
 * buildAppOpenEvent gathers app info, user agent, screen size, language, carrier, network code,
 * connection type and advertising id, then passes them to serializeEvent. serializeEvent adds the
 * shared header fields and encodes an EventBody with Moshi. Consent and advertising info come from
 * ManagersDI on each call, so an event reflects their state when it is serialized.
 */
package com.evdeno.tradecore.core.internal.event

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.WebSettings
import com.squareup.moshi.Moshi
import com.evdeno.tradecore.core.R
import com.evdeno.tradecore.core.TradecoreSDK
import com.evdeno.tradecore.core.support.EventType
import com.evdeno.tradecore.core.internal.ManagersDI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal class EventBuilder(private val context: Context) {

    private val moshi: Moshi = Moshi.Builder().build()
    /**
     * Created once per EventBuilder, so every event serialized by the same instance carries the
     * same session id, and a new instance starts a new one.
     */
    private val sessionId: String = UUID.randomUUID().toString()

    /**
     * Splits the operator string into its first three characters and the rest, joined by a dash,
     * so "310260" becomes "310-260". It returns null when there is no telephony service or the
     * string has three characters or fewer.
     */
    fun getNetworkCode(): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val networkOperator = tm?.networkOperator
        
        if (!networkOperator.isNullOrEmpty() && networkOperator.length > 3) {
            val mcc = networkOperator.substring(0, 3)
            val mnc = networkOperator.substring(3)
            return "$mcc-$mnc"
        }
        return null
    }

    fun getUserAgent(): String {
        val userAgent = context.getSettingsUserAgentString()

        // The WebView default agent is used unless it is empty (which includes the case where
        // getDefaultUserAgent threw) or contains "UNAVAILABLE". Otherwise a minimal agent is built
        // from the OS release and deviceName, for example "Mozilla/5.0 (Linux; U; Android 13; Xyz
        // M1)".
        if (!TextUtils.isEmpty(userAgent) && 
            !userAgent.contains("UNAVAILABLE")) {
            return userAgent
        } else {
            return "Mozilla/5.0 (Linux; U; Android ${Build.VERSION.RELEASE}; ${deviceName})"
        }
    }
    
    private fun Context.getSettingsUserAgentString(): String {
        // Any exception from WebSettings becomes an empty string, which getUserAgent treats as
        // missing.
        return try {
            WebSettings.getDefaultUserAgent(this)
        } catch (e: Exception) {
            ""
        }
    }

    fun buildAppOpenEvent(): String {
        val app = getAppInfo()
        val userAgent = getUserAgent()
        
        // Device type: 5 for tablets, 4 for phones
        val deviceType = if (context.resources.getBoolean(R.bool.tradecore_is_tablet)) {
            5
        } else {
            4
        }
        
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val version = Build.VERSION.RELEASE
        val name = deviceName
        
        // From API 30 the height comes from the current window metrics bounds, or is 1 when there
        // is no window service. On older releases the real display size is read into a Point,
        // which stays 0 if no WindowManager is available.
        val screenHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getSystemService(Context.WINDOW_SERVICE)?.let {
                val windowManager = it as WindowManager
                windowManager.currentWindowMetrics.bounds.height()
            } ?: 1
        } else {
            val p = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getRealSize(p)
            p.y
        }
        
        // Same two paths as screenHeight, taking the width instead.
        val screenWidth: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getSystemService(Context.WINDOW_SERVICE)?.let {
                val windowManager = it as WindowManager
                windowManager.currentWindowMetrics.bounds.width()
            } ?: 1
        } else {
            val p = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getRealSize(p)
            p.x
        }
        
        val displayDensity = context.resources.displayMetrics.density
        val lang = Locale.getDefault().language
        
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A blank operator name becomes null rather than being sent as an empty string.
        val carrier = tm?.networkOperatorName?.takeIf { it.isNotEmpty() }
        
        val networkCode = getNetworkCode()
        
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Connection type: 3 for cellular networks, 2 for any other connected network
        val connectionType: Int? = try {
            // Without ACCESS_NETWORK_STATE the type stays null. It is also null when there is no
            // active network, the network is not connected, or any call here throws.
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == 
                android.content.pm.PackageManager.PERMISSION_GRANTED) {
                cm?.activeNetworkInfo?.let { activeNetwork ->
                    val networkType = activeNetwork.type
                    if (activeNetwork.isConnected) {
                        when (networkType) {
                            ConnectivityManager.TYPE_MOBILE,
                            ConnectivityManager.TYPE_MOBILE_DUN,
                            ConnectivityManager.TYPE_MOBILE_HIPRI,
                            ConnectivityManager.TYPE_MOBILE_MMS,
                            ConnectivityManager.TYPE_MOBILE_SUPL -> 3
                            else -> 2
                        }
                    } else null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        
        val idAdManager = ManagersDI.advertisingIdManager
        // Null when no advertising info is available.
        val maid = idAdManager.getAdvertisingInfo()?.advertisingId
        
        return serializeEvent(
            EventType.APP_OPEN,
            device = EventBody.Device(
                userAgent = userAgent,
                type = deviceType,
                manufacturer = manufacturer,
                model = model,
                os = "Android",
                osVersion = version,
                name = name,
                screenHeight = screenHeight,
                screenWidth = screenWidth,
                displayDensity = displayDensity,
                language = lang,
                carrier = carrier,
                networkCode = networkCode,
                connectionType = connectionType,
                maid = maid
            ),
            app = app,
            sdk = createSdkInfo(null, null)
        )
    }
    
    fun getAppInfo(): EventBody.App {
        val pm = context.packageManager
        val info: PackageInfo = pm.getPackageInfo(context.packageName, 0)
        // From API 28 the long version code is used, and older releases fall back to the int
        // versionCode.
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toString()
        }
        // The store URL is always derived from the package name, and a null versionName becomes an
        // empty string.
        return EventBody.App(
            id = context.packageName,
            name = context.applicationInfo.loadLabel(pm).toString(),
            version = info.versionName ?: "",
            code = code,
            storeUrl = "https://play.google.com/store/apps/details?id=${context.packageName}",
            packageName = context.packageName
        )
    }

    /**
     * Serialize an event, using EventBody data model
     */
    fun serializeEvent(
        eventType: EventType,
        device: EventBody.Device? = null,
        app: EventBody.App? = null,
        sdk: EventBody.Sdk? = null,
        data: EventBody.Data? = null
    ): String {
        val eventName = eventType.value

        // date format
        val dateFormat = SimpleDateFormat(EVENT_DATE_FORMAT, Locale.getDefault())
        // EVENT_DATE_FORMAT ends in a quoted literal Z, so the formatter must run in UTC or local
        // time would be labelled as UTC. A fresh formatter is built on every call.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val eventDate = dateFormat.format(Date())
        
        // Get user consent state from UserConsentManager
        val userConsentManager = ManagersDI.userConsentManager
        val allowStorage = userConsentManager.getConsentState()
        
        // Get consent string from UserConsentManager
        val gppConsent = userConsentManager.getConsentString()
        
        // Get LMT
        val idAdManager = ManagersDI.advertisingIdManager
        // LMT is 1 only when advertising info exists and reports limited tracking, so missing info
        // gives 0.
        val lmt = if (idAdManager.getAdvertisingInfo()?.isLimitAdTrackingEnabled == true) 1 else 0

        val body = EventBody(
            eventName,
            eventDate,
            sessionId,
            allowStorage,
            gppConsent,
            lmt,
            app,
            sdk,
            device,
            data
        )

        val adapter = moshi.adapter(EventBody::class.java)

        return adapter.toJson(body)
    }

    companion object {

        /**
         * Device name built from manufacturer and model, capitalized
         */
        val deviceName: String
            get() {
                val manufacturer: String = Build.MANUFACTURER
                val model: String = Build.MODEL
                // Avoids repeating the maker when the model already begins with it. The check is
                // case-sensitive: manufacturer "xyz" with model "xyz 5" gives "Xyz 5", while model
                // "M1" gives "Xyz M1".
                if (model.startsWith(manufacturer)) {
                    return capitalize(model)
                }
                return capitalize("$manufacturer $model")
            }

        /**
         * The SDK name and platform are fixed, and buildAppOpenEvent passes null for both wrapper
         * fields.
         */
        fun createSdkInfo(wrapperName: String?, wrapperVersion: String?): EventBody.Sdk =
            EventBody.Sdk("Tradecore", TradecoreSDK.getVersion(), "Android", wrapperName, wrapperVersion)

        /**
         * Only the first character is upper-cased and the rest is kept as is. An empty string, or
         * one that already starts upper-case, is returned unchanged.
         */
        fun capitalize(s: String): String {
            if (s.isEmpty() || Character.isUpperCase(s[0])) {
                return s
            }
            val first = Character.toUpperCase(s[0])
            return "$first${s.substring(1)}"
        }
    }

}

internal const val EVENT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
