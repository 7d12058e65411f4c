package com.cyratra.android.listeners;

/**
 * Hears a stories unit's events.
 */
public abstract class TBLStoriesListener extends TBLClassicListener {
}
