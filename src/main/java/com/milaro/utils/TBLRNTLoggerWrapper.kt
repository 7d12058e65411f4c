package com.milaro.utils

import com.cyratra.android.utils.TBLLogger

/**
 * The module's log, written through the SDK's log and its level.
 */
object TBLRNTLoggerWrapper {
  fun d(tag: String, message: String) = TBLLogger.d(tag, message)
  fun e(tag: String, message: String) = TBLLogger.e(tag, message)
}
