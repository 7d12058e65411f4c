package com.cyratra.android;

/**
 * Holds reporting data of A/B tests. Pages and units are built with it and hand it on.
 */
public class TBLABTestAllocator {
}
