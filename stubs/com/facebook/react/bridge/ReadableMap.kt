// Stand-in for React Native's maps between JS and native code, and Arguments, which makes them.
package com.facebook.react.bridge

interface ReadableMap {
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
}

/** A map that lives on the JVM side only, as React Native's own tests use. */
class JavaOnlyMap(vararg entries: Pair<String, Any?>) : WritableMap {
    private val values = linkedMapOf(*entries)

    override fun toHashMap() = HashMap(values)
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putBoolean(key: String, value: Boolean) { values[key] = value }
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun toString() = values.toString()
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
}
