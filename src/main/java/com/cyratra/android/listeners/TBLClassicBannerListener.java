package com.cyratra.android.listeners;

/**
 * Hears a banner unit's events.
 */
public abstract class TBLClassicBannerListener extends TBLClassicListener {
}
