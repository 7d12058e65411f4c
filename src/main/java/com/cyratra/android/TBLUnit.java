package com.cyratra.android;

/**
 * The base type of the units a page builds and keeps.
 */
public interface TBLUnit {
}
