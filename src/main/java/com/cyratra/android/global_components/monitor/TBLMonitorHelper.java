package com.cyratra.android.global_components.monitor;

/**
 * Holds monitor reports. Pages and units are built with it and hand it on.
 */
public class TBLMonitorHelper {
}
