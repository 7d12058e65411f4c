// Stand-in for React Native's array from JS: JS numbers arrive as doubles.
package com.facebook.react.bridge

interface ReadableArray {
    fun size(): Int
    fun getInt(index: Int): Int
}

class JavaOnlyArray(vararg val values: Double) : ReadableArray {
    override fun size() = values.size
    override fun getInt(index: Int) = values[index].toInt()
}
