package com.cyratra.android.plugins;

/**
 * Holds external SDK additions. Pages and units are built with it and hand it on.
 */
public class TBLExternalPluginLoader {
}
