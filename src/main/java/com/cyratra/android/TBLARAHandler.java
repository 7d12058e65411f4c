package com.cyratra.android;

/**
 * Holds reporting data through attribution reporting. Pages and units are built with it and hand it on.
 */
public class TBLARAHandler {
}
