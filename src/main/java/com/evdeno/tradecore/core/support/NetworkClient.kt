package com.evdeno.tradecore.core.support

import com.evdeno.tradecore.core.internal.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * The HTTP client to the SDK's server. Each call returns the response body, or null when the
 * server can't be reached or answers with an error.
 */
internal class NetworkClient {
    private val client = OkHttpClient()

    private val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    suspend fun get(path: String): String? = execute(Request.Builder().url(baseUrl + path).build())

    suspend fun post(path: String, body: RequestBody): String? =
        execute(Request.Builder().url(baseUrl + path).post(body).build())

    private suspend fun execute(request: Request): String? = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string().orEmpty() else null
            }
        } catch (e: IOException) {
            LogUtil.e("${request.method} ${request.url} failed: ${e.message}")
            null
        }
    }

    companion object {
        /** The system property that points the SDK at another server, such as the local stand-in. */
        const val BASE_URL_PROPERTY = "tradecore.base.url"
        private const val DEFAULT_BASE_URL = "https://sdk.tradecore.example/"
    }
}
