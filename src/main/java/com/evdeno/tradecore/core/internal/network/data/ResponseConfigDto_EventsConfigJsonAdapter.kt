/*
 * Converts EventsConfig to and from a JSON object with six snake_case integer keys. One nullable
 * Int adapter handles every value. fromJson reads names until the object ends, matches each one
 * against a fixed options list and keeps unknown keys out of the result. toJson always emits all
 * six names in the same order.
 */
package com.evdeno.tradecore.core.internal.network.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ResponseConfigDto_EventsConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseConfigDto.EventsConfig>() {
  override fun toString(): String = "GeneratedJsonAdapter(ResponseConfigDto.EventsConfig)"

  /**
   * selectName returns the position in this list, so the order here must match the indices 0 to 5
   * in fromJson's when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_open", "app_closed",
      "ad_request", "ad_response", "ad_impression", "sdk_info")

  /**
   * A single adapter is shared by all six fields, so a JSON null yields a null Int for any of
   * them.
   */
  private val adapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
      "appOpen")

  public override fun fromJson(reader: JsonReader): ResponseConfigDto.EventsConfig? {
    reader.beginObject()
    var appOpen: Int? = null
    var appClosed: Int? = null
    var adRequest: Int? = null
    var adResponse: Int? = null
    var adImpression: Int? = null
    var sdkInfo: Int? = null
    while (reader.hasNext()) {
    // A name that matches no option returns -1. A key that appears twice keeps the last value
    // read.
    when (reader.selectName(options)) {
        0 -> {
            // app_open
            appOpen = adapter.fromJson(reader)
        }
        1 -> {
            // app_closed
            appClosed = adapter.fromJson(reader)
        }
        2 -> {
            // ad_request
            adRequest = adapter.fromJson(reader)
        }
        3 -> {
            // ad_response
            adResponse = adapter.fromJson(reader)
        }
        4 -> {
            // ad_impression
            adImpression = adapter.fromJson(reader)
        }
        5 -> {
            // sdk_info
            sdkInfo = adapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including nested objects, are consumed so the
          // reader stays aligned for the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys that never appeared stay null, so an empty object gives an EventsConfig with all fields
    // null.
    return ResponseConfigDto.EventsConfig(
        appOpen = appOpen,
        appClosed = appClosed,
        adRequest = adRequest,
        adResponse = adResponse,
        adImpression = adImpression,
        sdkInfo = sdkInfo
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResponseConfigDto.EventsConfig?) {
    // Only the top-level value must be non-null, and the individual fields may be null.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("app_open")
    // A null field goes through the writer's null handling, so whether it appears as JSON null or
    // is left out depends on the writer's serializeNulls setting.
    adapter.toJson(writer, value_.appOpen)
    writer.name("app_closed")
    adapter.toJson(writer, value_.appClosed)
    writer.name("ad_request")
    adapter.toJson(writer, value_.adRequest)
    writer.name("ad_response")
    adapter.toJson(writer, value_.adResponse)
    writer.name("ad_impression")
    adapter.toJson(writer, value_.adImpression)
    writer.name("sdk_info")
    adapter.toJson(writer, value_.sdkInfo)
    writer.endObject()
  }
}
