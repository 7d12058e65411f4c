package com.cyratra.android.listeners;

/**
 * Hears a unit's events. Every callback has an empty default.
 */
public abstract class TBLClassicListener {

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    /**
     * Each resize carries a serial number that rises with every resize of the unit.
     */
    public void onResizeWithCorrectSize(int serialHeightNumber, int heightPx) {
    }

    /**
     * @return whether the unit should open the item; sponsored items are opened either way.
     */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    public void onUpdateContentCompleted() {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public void onEvent(int actionType, String data) {
    }
}
