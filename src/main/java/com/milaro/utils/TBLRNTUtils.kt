package com.milaro.utils

import com.facebook.react.bridge.ReadableMap

object TBLRNTUtils {
  /**
   * The map's values as strings; a whole JS number loses its ".0", so 1 gives "1".
   */
  fun readableMapToHashMap(readableMap: ReadableMap): HashMap<String, String> {
    val result = HashMap<String, String>()
    readableMap.toHashMap().forEach { (key, value) ->
      result[key] = if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }
    return result
  }
}
