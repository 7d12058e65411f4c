package com.cyratra.android.tblweb;

/**
 * Holds preloading web content. Pages and units are built with it and hand it on.
 */
public class TBLWebViewPreloader {
}
