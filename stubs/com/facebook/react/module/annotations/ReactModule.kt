// Stand-in for React Native's annotation that names a native module.
package com.facebook.react.module.annotations

annotation class ReactModule(val name: String)
