package com.ralmera.cellitnews.kabb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

object TopStoriesWidgetUtils {
    private const val USER_AGENT = "NEWSAPP-WIDGET/0.0.1"

    /**
     * Returns the response body as text, or null on any failure. A non-2xx status makes
     * inputStream throw, so error responses also yield null. Connect and read each time out after
     * 5 seconds.
     */
    fun fetchTeaserData(urlString: String): String? {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", USER_AGENT)
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            val inputStream = connection.inputStream
            val content = inputStream.bufferedReader().use { it.readText() }
            inputStream.close()
            connection.disconnect()
            content
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Expects epoch milliseconds as a decimal string. Non-numeric input returns an empty string.
     * Each unit is truncated, so 90 minutes gives "1 hour ago".
     */
    fun getRelativeDateString(updatedDate: String): String {
        return try {
            val updatedTime = updatedDate.toLongOrNull() ?: return ""

            val nowTime = System.currentTimeMillis()

            val diffMillis = nowTime - updatedTime

            val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis)
            val hours = TimeUnit.MILLISECONDS.toHours(diffMillis)
            val days = TimeUnit.MILLISECONDS.toDays(diffMillis)
            // Months use 30-day and years 365-day approximations. For example, 45 days gives "1
            // month ago" and 400 days gives "1 year ago".
            val months = days / 30
            val years = days / 365

            when {
                minutes < 60 -> formatTimeUnit(minutes, "minute")
                hours < 24 -> formatTimeUnit(hours, "hour")
                days < 30 -> formatTimeUnit(days, "day")
                years < 1 -> formatTimeUnit(months, "month")
                else -> formatTimeUnit(years, "year")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Formatting time units into presentable time units
     *
     * @param value Updated time value
     * @param unit The unit of time that is used as a reference (eg. hour, month, year, etc.)
     * @return     Returns a formatted string of updated time, with the unit pluralized for values above one
     */
    private fun formatTimeUnit(value: Long, unit: String): String {
        // Only values above one are pluralised, so 0 and 1 stay singular ("1 minute ago") while 2
        // gives "2 minutes ago".
        val displayUnit = if (value > 1) "${unit}s" else unit
        return "$value $displayUnit ago"
    }

    /**
     * Fetching the teaser image from the given teaser url
     *
     * @param teaserImageUrl The image url
     * @return               Returns a Bitmap object with the actual image that will be used to
     *                       load the image into the container image view.
     */
    fun fetchBitmapFromUrl(teaserImageUrl: String): Bitmap? {
        return try {
            val url = URL(teaserImageUrl)
            val connection = (url.openConnection() as HttpURLConnection).apply {
                setRequestProperty("User-Agent", USER_AGENT)
                // Set these to true to ensure the redirect is actually followed
                instanceFollowRedirects = true
                doInput = true
                connect()
            }

            // Any status other than 200 returns null, so the caller shows the placeholder.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                return null
            }

            val inputStream = connection.inputStream
            // decodeStream returns null for data it cannot decode, which the caller handles like a
            // failed download.
            BitmapFactory.decodeStream(inputStream).also {
                inputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Returning null allows the widget to show a fallback image
            null
        }
    }

    /**
     * Get the fetched image from a url into a rounded corner image
     *
     * @param bitmap  Bitmap object of image
     * @param radius  Corner radius in pixels
     * @return        Returns the rounded corner with the configuration set from the
     *                specified radius value.
     */
    fun getRoundedCornerBitmap(
        bitmap: Bitmap,
        radius: Float
    ): Bitmap {
        // ARGB_8888 keeps an alpha channel, so pixels outside the rounded rectangle stay
        // transparent.
        val output = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint().apply {
            isAntiAlias = true
        }
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        canvas.drawRoundRect(rectF, radius, radius, paint)

        // SRC_IN keeps source pixels only where the rounded mask was drawn, so the mask must be
        // drawn before the bitmap.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }
}
