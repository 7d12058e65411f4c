package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;

/**
 * A banner unit. It works for the publisher the SDK was initialized with, and page-wide actions
 * leave it out.
 */
public class TBLClassicBannerUnit extends TBLClassicUnit {
    public TBLClassicBannerUnit(Context context, TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager,
                                TBLClassicFetchManager tblClassicFetchManager) {
        super(context, tblClassicFetchManager, null, tblNetworkManager, tblConfigManager, Taboola.getPublisherInfo(),
                null, null, null, null, null, null, false, null, null);
    }
}
