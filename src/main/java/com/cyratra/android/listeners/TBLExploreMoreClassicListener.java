package com.cyratra.android.listeners;

/**
 * Hears the explore more unit's events, and when its sheet opens, closes or can't open.
 */
public abstract class TBLExploreMoreClassicListener extends TBLClassicListener {

    public void exploreMoreDidOpen() {
    }

    public void exploreMoreDidClose() {
    }

    public void exploreMoreDidReceiveError(String error) {
    }
}
