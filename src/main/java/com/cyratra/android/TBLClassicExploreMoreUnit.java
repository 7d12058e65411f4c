/*
 * The unit behind the explore more sheet. It passes its listener to TBLClassicUnit as the unit's
 * listener and also keeps it under its explore-more type. It passes false and the content URL as
 * the last base arguments. Two flags start false: loading marks itself through the content-shown
 * hook, and showing is set only by callers through setDidShow.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLExploreMoreClassicListener;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.tblweb.TBLWebViewPreloader;

/**
 * The unit the explore more sheet shows: recommendations for the content URL. It knows whether
 * its content loaded and whether its sheet was shown.
 */
public class TBLClassicExploreMoreUnit extends TBLClassicUnit {
    /**
     * This is the same object given to super. Keeping it here lets the getter return the
     * explore-more callbacks without a cast.
     */
    private final TBLExploreMoreClassicListener mTblExploreMoreClassicListener;
    /**
     * This becomes true the first time content is shown, and nothing in this class sets it back.
     */
    private boolean mDidLoad = false;
    /**
     * This changes only through setDidShow, so its value is whatever the last caller set.
     */
    private boolean mDidShow = false;

    public TBLClassicExploreMoreUnit(Context context, TBLClassicFetchManager tblClassicFetchManager,
                                     TBLExploreMoreClassicListener tblExploreMoreClassicListener, TBLNetworkManager tblNetworkManager,
                                     TBLConfigManager tblConfigManager, TBLPublisherInfo tblPublisherInfo,
                                     TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLMonitorHelper tblMonitorHelper,
                                     TBLSessionHolder tblSessionHolder, TBLARAHandler tblARAHandler, TBLABTestAllocator tblABTestAllocator,
                                     TBLWebViewPreloader tblWebViewPreloader, TBLExternalPluginLoader tblExternalPluginLoader,
                                     String contentUrl) {
        super(context, tblClassicFetchManager, tblExploreMoreClassicListener, tblNetworkManager, tblConfigManager, tblPublisherInfo,
                tblAdvertisingIdInfo, tblMonitorHelper, tblSessionHolder, tblARAHandler, tblABTestAllocator, tblWebViewPreloader,
                false, tblExternalPluginLoader, contentUrl);
        mTblExploreMoreClassicListener = tblExploreMoreClassicListener;
    }

    public TBLExploreMoreClassicListener getTblExploreMoreClassicListener() {
        return mTblExploreMoreClassicListener;
    }

    public boolean getDidLoad() {
        return mDidLoad;
    }

    public boolean getDidShow() {
        return mDidShow;
    }

    public void setDidShow(boolean didShow) {
        mDidShow = didShow;
    }

    /**
     * Overrides the base class hook so that showing content marks this unit as loaded.
     */
    @Override
    protected void onContentShown() {
        mDidLoad = true;
    }
}
