/*
 * Holds one static set of shared services, built once when the class loads, and hands the same
 * instances to every page that getClassicPage builds. init stores the publisher info, so a page
 * built before init gets a null publisher info. setGlobalExtraProperties writes into the shared
 * configuration, which units read when they build their requests.
 */
package com.cyratra.android;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.tblweb.TBLWebViewPreloader;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;

/**
 * The SDK's entry point: the publisher it works for, its global settings, and the pages.
 */
public class Taboola {
    private static final TBLNetworkManager sNetworkManager = new TBLNetworkManager();
    private static final TBLConfigManager sConfigManager = new TBLConfigManager();
    private static final TBLAdvertisingIdInfo sAdvertisingIdInfo = new TBLAdvertisingIdInfo();
    private static final TBLMonitorHelper sMonitorHelper = new TBLMonitorHelper();
    private static final TBLSessionHolder sSessionHolder = new TBLSessionHolder();
    private static final TBLARAHandler sARAHandler = new TBLARAHandler();
    private static final TBLABTestAllocator sABTestAllocator = new TBLABTestAllocator();
    private static final TBLWebViewPreloader sWebViewPreloader = new TBLWebViewPreloader();
    private static final TBLExternalPluginLoader sExternalPluginLoader = new TBLExternalPluginLoader();
    private static TBLPublisherInfo sPublisherInfo;

    public static void init(TBLPublisherInfo publisherInfo) {
        // Calling init again changes the publisher info only for pages built afterwards, since
        // each page receives the reference when it is built.
        sPublisherInfo = publisherInfo;
    }

    static TBLPublisherInfo getPublisherInfo() {
        return sPublisherInfo;
    }

    /**
     * Adds the properties to the configuration that pages and units read.
     */
    public static void setGlobalExtraProperties(HashMap<String, String> extraProperties) {
        // Keys already present are overwritten, and the configuration keeps its values for all
        // other keys.
        sConfigManager.setAll(extraProperties);
    }

    /**
     * @param logLevel an android.util.Log level, from Log.VERBOSE (2) to Log.ERROR (6).
     */
    public static void setLogLevel(int logLevel) {
        TBLLogger.setLogLevel(logLevel);
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        // Each call builds a new page; only the services and the publisher info are shared.
        return new TBLClassicPage(sNetworkManager, sConfigManager, sPublisherInfo, sAdvertisingIdInfo, sMonitorHelper,
                sSessionHolder, sARAHandler, sABTestAllocator, sWebViewPreloader, sExternalPluginLoader)
                .setPageUrl(pageUrl)
                .setPageType(pageType);
    }
}
