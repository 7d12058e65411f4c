package com.cyratra.android.global_components.session;

/**
 * Holds the session's events. Pages and units are built with it and hand it on.
 */
public class TBLSessionHolder {
}
