// Stand-in for React Native's application context (React Native's Android artifacts are native
// code that can't load here): the host's event sink collects what modules emit, in order, as JS
// would receive it.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import java.util.concurrent.CopyOnWriteArrayList

class ReactApplicationContext(base: Context) : ContextWrapper(base) {

    /** Each emitted event: its name and its data. */
    val emittedEvents: MutableList<Pair<String, Any?>> = CopyOnWriteArrayList()

    fun emitDeviceEvent(eventName: String, data: Any?) {
        emittedEvents.add(eventName to data)
    }
}
