/*
 * Keeps string configuration values under one lock. The setters store every value as a string, and
 * the typed getters fall back to the default when a key has no value.
 */
package com.cyratra.android.global_components.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's configuration: the global extra properties and the values pages write back. Every
 * unit's request carries it.
 */
public class TBLConfigManager {
    private final Map<String, String> mValues = new HashMap<>();

    public synchronized String getConfigValue(String key, String defaultValue) {
        String value = mValues.get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized boolean getConfigValue(String key, boolean defaultValue) {
        String value = mValues.get(key);
        // parseBoolean gives true only for "true" in any letter case, so any other stored text
        // reads as false, not as the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public synchronized void set(String key, String value) {
        mValues.put(key, value);
    }

    public synchronized void set(String key, boolean value) {
        mValues.put(key, String.valueOf(value));
    }

    public synchronized void setAll(Map<String, String> values) {
        mValues.putAll(values);
    }

    public synchronized Map<String, String> getValues() {
        // Returns a copy, so callers such as buildRequestParams can change it without touching the
        // configuration.
        return new HashMap<>(mValues);
    }
}
