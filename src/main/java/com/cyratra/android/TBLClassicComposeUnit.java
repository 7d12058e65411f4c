/*
 * A classic unit for a Compose screen: it hands every collaborator to TBLClassicUnit unchanged. It
 * differs from the explore more subclass only in the last two base arguments, true instead of
 * false, and null instead of a content URL.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.tblweb.TBLWebViewPreloader;

/**
 * A classic unit for a Compose screen, which hosts it as a view.
 */
public class TBLClassicComposeUnit extends TBLClassicUnit {
    public TBLClassicComposeUnit(Context context, TBLClassicFetchManager tblClassicFetchManager, TBLClassicListener tblClassicListener,
                                 TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager, TBLPublisherInfo tblPublisherInfo,
                                 TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLMonitorHelper tblMonitorHelper, TBLSessionHolder tblSessionHolder,
                                 TBLARAHandler tblARAHandler, TBLABTestAllocator tblABTestAllocator, TBLWebViewPreloader tblWebViewPreloader,
                                 TBLExternalPluginLoader tblExternalPluginLoader) {
        // The banner and explore more subclasses pass false in this position, so this unit is the
        // one shown that passes true.
        super(context, tblClassicFetchManager, tblClassicListener, tblNetworkManager, tblConfigManager, tblPublisherInfo,
                tblAdvertisingIdInfo, tblMonitorHelper, tblSessionHolder, tblARAHandler, tblABTestAllocator, tblWebViewPreloader,
                true, tblExternalPluginLoader, null);
    }
}
