package com.cyratra.android.utils;

/**
 * Extra properties that the SDK acts on itself. Any other key is UNRECOGNIZED and is sent with
 * the units' requests.
 */
public enum TBLExtraProperty {
    SET_FETCH_POLICY("setFetchPolicy"),
    KEEP_VIEW_ID("keepViewId"),
    UNRECOGNIZED(null);

    private final String mKey;

    TBLExtraProperty(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public static TBLExtraProperty getExtraProperty(String key) {
        for (TBLExtraProperty property : values()) {
            if (property.mKey != null && property.mKey.equals(key)) {
                return property;
            }
        }
        return UNRECOGNIZED;
    }
}
