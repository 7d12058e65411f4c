package com.evdeno.tradecore.core.internal

/**
 * A collection of key-values for an ad request: single values, lists of values, or none.
 */
sealed class CustomParamsKeywords {

    class Simple(val value: Map<String, String>) : CustomParamsKeywords()

    class Array(val value: Map<String, List<String>>) : CustomParamsKeywords()

    class Empty(val value: String) : CustomParamsKeywords()

    /** The key-values as strings; a list of values is joined with commas. */
    fun toStringMap(): Map<String, String?> = when (this) {
        is Simple -> value
        is Array -> value.mapValues { it.value.joinToString(",") }
        is Empty -> emptyMap()
    }
}
