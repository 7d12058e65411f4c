package com.evdeno.tradecore.core.support

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Looks up the adapter that a hand-written adapter delegates one property to.
 */
internal object MoshiAdapterProvider {
    fun <T> adapter(moshi: Moshi, type: Class<*>, propertyName: String, methodName: String): JsonAdapter<T> =
        checkNotNull(moshi.adapter<T>(type, emptySet(), propertyName)) { "$methodName returned null for $propertyName" }
}
