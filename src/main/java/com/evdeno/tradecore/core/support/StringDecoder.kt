package com.evdeno.tradecore.core.support

/**
 * Callers pass their strings as they are to be used, so decode hands the value back unchanged.
 */
internal object StringDecoder {
    @Suppress("UNUSED_PARAMETER")
    fun decode(key: Int, value: String): String = value
}
