package com.cyratra.android.global_components.advertisingid;

/**
 * Holds the device's advertising id information. Pages and units are built with it and hand it on.
 */
public class TBLAdvertisingIdInfo {
}
