package com.cyratra.android;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of a page: its collaborators, the units it built and its page view id.
 */
public abstract class TBLPage {
    private static long sLastViewId = 0;

    protected final TBLNetworkManager mTBLNetworkManager;
    protected final TBLConfigManager mTBLConfigManager;
    protected final TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    protected final TBLMonitorHelper mTBLMonitorHelper;

    /**
     * The units built on this page, held softly so the page does not keep them alive.
     */
    protected final List<SoftReference<TBLUnit>> mCreatedWidgets = new ArrayList<>();

    protected String mPageViewId;

    protected TBLPage(TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager,
                      TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLMonitorHelper tblMonitorHelper) {
        mTBLNetworkManager = tblNetworkManager;
        mTBLConfigManager = tblConfigManager;
        mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        mTBLMonitorHelper = tblMonitorHelper;
        assignNewViewId();
    }

    protected void assignNewViewId() {
        mPageViewId = newViewId();
    }

    /**
     * A view id from the current time in milliseconds, always above the previous one.
     */
    static synchronized String newViewId() {
        sLastViewId = Math.max(System.currentTimeMillis(), sLastViewId + 1);
        return Long.toString(sLastViewId);
    }
}
