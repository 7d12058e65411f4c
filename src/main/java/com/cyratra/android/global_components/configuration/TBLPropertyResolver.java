package com.cyratra.android.global_components.configuration;

import com.cyratra.android.utils.TBLExtraProperty;

/**
 * Gives the configuration key under which an extra property is kept.
 */
public class TBLPropertyResolver {
    public static String resolve(TBLExtraProperty extraProperty) {
        return extraProperty.getKey();
    }
}
