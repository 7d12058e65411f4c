/*
 * Converts EventBody.Sdk to and from a JSON object with the keys name, ver, plt, stack and zone,
 * using Moshi. Writing emits all five keys in a fixed order, and stack and zone go through the
 * nullable adapter. Reading accepts the keys in any order, skips unknown keys, and checks the
 * three required fields only after the object closes. Both directions share the options table and
 * the two string adapters, which are created once when the adapter is constructed.
 */
package com.evdeno.tradecore.core.internal.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.evdeno.tradecore.core.support.MoshiAdapterProvider
import com.evdeno.tradecore.core.support.StringDecoder

class EventBody_SdkJsonAdapter(moshi: Moshi) : JsonAdapter<EventBody.Sdk>() {
    /**
     * selectName returns a position in this list, so 0 is name and 4 is zone. Reordering the list
     * requires matching changes to the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "ver", "plt", "stack", "zone")

    /**
     * Used for name, ver and plt, which must never be null.
     */
    private val nonNullStringAdapter: JsonAdapter<String> =
        MoshiAdapterProvider.adapter(moshi, String::class.java, "name", "adapter(...)")

    /**
     * Used for stack and zone, which may be JSON null or missing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        MoshiAdapterProvider.adapter(moshi, String::class.java, "stack", "adapter(...)")

    /**
     * A null value throws instead of writing JSON null; callers who need null support wrap the
     * adapter with nullSafe. Whether a null stack or zone actually appears in the output depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: EventBody.Sdk?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.nonNullStringAdapter.toJson(writer, value_.name)
        writer.name("ver")
        this.nonNullStringAdapter.toJson(writer, value_.ver)
        writer.name("plt")
        this.nonNullStringAdapter.toJson(writer, value_.plt)
        writer.name("stack")
        this.nullableStringAdapter.toJson(writer, value_.stack)
        writer.name("zone")
        this.nullableStringAdapter.toJson(writer, value_.zone)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): EventBody.Sdk? {
        // Every local starts as null, so after the loop a null required field means its key never
        // appeared.
        var name: String? = null
        var ver: String? = null
        var plt: String? = null
        var stack: String? = null
        var zone: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // name
                    name = this.nonNullStringAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails at once with unexpectedNull.
                    // This is a different error from the missingProperty raised after the loop for
                    // an absent key.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }

                }
                1 -> {
                    // ver
                    ver = this.nonNullStringAdapter.fromJson(reader)
                    if (ver == null) {
                        throw Util.unexpectedNull("ver", "ver", reader)
                    }

                }
                2 -> {
                    // plt
                    plt = this.nonNullStringAdapter.fromJson(reader)
                    if (plt == null) {
                        throw Util.unexpectedNull("plt", "plt", reader)
                    }

                }
                // If a key appears twice, the later value overwrites the earlier one; this holds
                // for every branch.
                3 -> {
                    // stack
                    stack = this.nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    // zone
                    zone = this.nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Index -1 means the key is not in the options list, so both the name and its
                    // value are discarded.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"name":"a","ver":"1"} gets past the loop but throws here for plt.
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        }
        if (ver == null) {
            throw Util.missingProperty("ver", "ver", reader)
        }
        if (plt == null) {
            throw Util.missingProperty("plt", "plt", reader)
        }

        // stack and zone stay null when their keys are absent.
        return EventBody.Sdk(name, ver, plt, stack, zone)

    }

    override fun toString(): String = StringDecoder.decode(35, "GeneratedJsonAdapter(EventBody.Sdk)")
}
