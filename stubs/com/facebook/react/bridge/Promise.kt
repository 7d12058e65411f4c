// Stand-in for React Native's promise handed to a native method: the caller sees it settled.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String)
}
