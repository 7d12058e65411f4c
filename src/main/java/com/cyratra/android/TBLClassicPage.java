package com.cyratra.android;

import android.app.Activity;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.cyratra.android.explore_more.ExploreMoreBottomSheetDialogFragment;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLExploreMoreMobileKustoReport;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicBannerListener;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.listeners.TBLExploreMoreClassicListener;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.stories.TBLStoriesUnit;
import com.cyratra.android.tblweb.TBLWebViewPreloader;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import kotlin.Unit;

/**
 * A page holding Taboola classic units and the settings shared among them.
 */
public class TBLClassicPage extends TBLPage {
    private static final String TAG = TBLClassicPage.class.getSimpleName();
    private static final String EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE = "ExploreMore was already opened"; //prevent duplicate "did open" events
    private static final String EXPLORE_MORE_NOT_LOADED_ERROR_MESSAGE = "ExploreMore not loaded";



    /**
     * Document of the page's base URL.
     */
    private String mPageUrl;
    /**
     * Document of the type of the web page.
     */
    private String mPageType;

    /**
     * Default constructor.
     *
     * @param tblNetworkManager        for network communication.
     * @param tblConfigManager         holding the sdk configuration.
     * @param tblPublisherInfo         holding information about the page context.
     * @param tblAdvertisingIdInfo     holding Ad ID information about the device.
     * @param tblMonitorHelper         for monitor report.
     * @param tblSessionHolder         for session events manager
     * @param tblARAHandler            for reporting data using ARA
     * @param tblABTestAllocator       for reporting data from the ABTest
     * @param tblExternalPluginLoader  for external SDK additions
     */
    TBLClassicPage(TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager,
                   TBLPublisherInfo tblPublisherInfo, TBLAdvertisingIdInfo tblAdvertisingIdInfo,
                   TBLMonitorHelper tblMonitorHelper, TBLSessionHolder tblSessionHolder,
                   TBLARAHandler tblARAHandler, TBLABTestAllocator tblABTestAllocator,
                   TBLWebViewPreloader tblWebViewPreloader, TBLExternalPluginLoader tblExternalPluginLoader) {
        super(tblNetworkManager, tblConfigManager, tblAdvertisingIdInfo, tblMonitorHelper);
        mTBLPublisherInfo = tblPublisherInfo;
        mUnrecognizedExtraProperties = new HashMap<>();
        // The value resolved from configuration replaces the default of true before any unit is
        // built.
        String keepViewIdManifestValue = TBLPropertyResolver.resolve(TBLExtraProperty.KEEP_VIEW_ID);
        mShouldKeepViewId = mTBLConfigManager.getConfigValue(keepViewIdManifestValue, mShouldKeepViewId);
        // One fetch manager is shared by every unit built from this page. It is created from the
        // same config manager that the page reads.
        mTBLClassicFetchManager = new TBLClassicFetchManager(tblConfigManager, mTBLNetworkManager);
        this.mTBLSessionHolder = tblSessionHolder;
        this.mTBLARAHandler = tblARAHandler;
        this.mTBLABTestAllocator = tblABTestAllocator;
        this.mTBLWebViewPreloader = tblWebViewPreloader;
        this.mTBLExternalPluginLoader = tblExternalPluginLoader;
    }

    /**
     * Performs a full refresh on the page and all its units currently alive.
     */
    @Deprecated
    public void refreshPage() {
        TBLLogger.d("TaboolaSDK", "API:TBLClassicPagerefreshPage()");
        // A new page view id is assigned unless keep view id is on, in which case units keep the
        // id they already have.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }
        // Units are held by soft references, so entries whose unit has been collected are skipped
        // rather than revived.
        mCreatedWidgets.forEach(tblUnitSoftReference -> {
            if (tblUnitSoftReference != null) {
                TBLUnit tblUnit = tblUnitSoftReference.get();
                // Explore More and banner units are left out of page-wide refresh, fetch and
                // reset.
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    TBLClassicUnit tblClassicUnit = (TBLClassicUnit) tblUnit;
                    // The view id is set before refresh, so the refresh request carries the new
                    // page id, or a fresh distinct id.
                    setViewIdToUnit(tblClassicUnit);
                    tblClassicUnit.refresh(true);
                }
            }
        });
    }

    /**
     * Fetches content for all units on the page.
     */
    public void fetchAllUnitsContent() {
        // Same rule as refreshPage. A new page view id is assigned only when view ids are not
        // kept.
        if (!mShouldKeepViewId) {
            assignNewViewId();
        }
        mCreatedWidgets.forEach(tblUnitSoftReference -> {
            if (tblUnitSoftReference != null) {
                TBLUnit tblUnit = tblUnitSoftReference.get();
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    ((TBLClassicUnit) tblUnit).fetchContent();
                }
            }
        });
    }

    /**
     * Resets all units on the page.
     */
    public void resetPage() {
        mCreatedWidgets.forEach(tblUnitSoftReference -> {
            if (tblUnitSoftReference != null) {
                TBLUnit tblUnit = tblUnitSoftReference.get();
                if (tblUnit != null && shouldExecutePageActionForUnit(tblUnit)) {
                    ((TBLClassicUnit) tblUnit).reset();
                }
            }
        });
    }

    private void setViewIdToUnit(TBLClassicUnit tblClassicUnit) {
        // With distinct ids required, each unit gets its own generated id. Otherwise every unit
        // shares the page view id.
        tblClassicUnit.setViewId(mRequireDistinctViewIdsOnUnits ? this.generateViewId() : this.mPageViewId);
    }

    private final static int TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION = 10000; //10 Sec
    private String generateViewId() {
        // The result is the current time in milliseconds plus a random offset of 0 to 9999 ms. For
        // example, 1,000,000,000,000 + 4,321 gives "1000000004321". Two calls can still return the
        // same string, so uniqueness is likely but not certain.
        long randomTimeFactor = (long) (TIME_TO_USE_AS_FACTOR_IN_VIEW_ID_CREATION * Math.random());
        return Long.toString(System.currentTimeMillis() + randomTimeFactor);
    }

    /**
     * This flag tells the page that we call the page actions for me we want a new unique ID for each unit inside the page
     * @param require
     */
    public void requireDistinctViewIdsOnUnits(boolean require) {
        // This affects units configured or refreshed afterwards. Ids already given to units are
        // not changed here.
        mRequireDistinctViewIdsOnUnits = require;
    }

    /**
     * Get the current page view id
     * @return view id
     */
    public String getPageViewId() {
        return mPageViewId;
    }

    /**
     * Get the classic fetch manager used by this page.
     *
     * @return The classic fetch manager.
     */
    public TBLClassicFetchManager getFetchQueue() {
        return mTBLClassicFetchManager;
    }

    /**
     * Set serial fetch timeout, above this amount of time after content request a call to fetch content for the same placement will trigger a new fetch.
     *
     * @param milliseconds timeout in milliseconds.
     */
    public void setSerialFetchTimeout(long milliseconds) {
        // Calls for the same placement within this window are deduplicated by the shared fetch
        // manager.
        mTBLClassicFetchManager.setDedupTimeoutMillis(milliseconds);
    }

    /**
     * Set the page base URL. The value set here is used for all units built in this page.
     *
     * @param pageUrl URL to be set.
     * @return this.
     */
    public TBLClassicPage setPageUrl(String pageUrl) {
        // This only affects units added after the call, since the URL is copied into each unit
        // when it is configured.
        this.mPageUrl = pageUrl;
        return this;
    }

    /**
     * Set the page type. The value set here is used as default for all units build in this page.
     *
     * @param pageType page type string to be set.
     * @return this.
     */
    public TBLClassicPage setPageType(String pageType) {
        // This only affects units added after the call, like the page URL.
        this.mPageType = pageType;
        return this;
    }

    /**
     * Null means not set, in which case configureUnit leaves the unit's own setting in place.
     */
    private Boolean mProgressBarEnabled = null;

    /**
     * Set the loading progress bar enabled/disabled.
     *
     * @param enabled
     * @return this
     */
    public TBLClassicPage setProgressBarEnabled(boolean enabled) {
        this.mProgressBarEnabled = enabled;
        return this;
    }

    /**
     * Null means not set, and the unit keeps its own color.
     */
    private Integer mProgressColor = null;

    /**
     * Set the color of the loading progress bar by color integer.
     *
     * @param color
     * @return this
     */
    public TBLClassicPage setProgressBarColor(int color) {
        this.mProgressColor = color;
        return this;
    }

    /**
     * Null means not set, and the unit keeps its own duration.
     */
    private Float mProgressBarDuration = null;

    /**
     * Set the duration of the loading progress bar.
     *
     * @param duration
     * @return this
     */
    public TBLClassicPage setProgressBarDuration(float duration) {
        this.mProgressBarDuration = duration;
        return this;
    }

    private String mOptionalWidgetStyle;

    /**
     * Set Custom widget id style
     *
     * @param optionalWidgetStyle widget id.
     * @return this.
     */
    public TBLClassicPage setOptionalWidgetStyle(String optionalWidgetStyle) {
        this.mOptionalWidgetStyle = optionalWidgetStyle;
        return this;
    }

    private String mMediatedVia;

    /**
     * Adds a 'mediatedVia' extra property to the request of this unit.
     * @param mediatedVia the name of the library used to mediate this unit using mediated networks
     * @return this
     */
    public TBLClassicPage setMediatedVia(String mediatedVia) {
        this.mMediatedVia = mediatedVia;
        return this;
    }

    private String mUserId;

    /**
     * Adds a 'userId' extra property to the request of this unit.
     *
     * @return this
     */
    public TBLClassicPage setUserId(String userId) {
        this.mUserId = userId;
        return this;
    }

    private String mTargetType = "mix"; //value will be "mix" by default if set method is not called

    /**
     * Adds a 'targetType' extra property to the request of this unit.
     *
     * @return this
     */
    public TBLClassicPage setTargetType(String targetType) {
        this.mTargetType = targetType;
        return this;
    }

    private String mPageId = "auto"; //value will be "auto" by default if set method is not called

    /**
     * Adds a 'pageId' extra property to the request of this unit.
     *
     * @return this
     */
    public TBLClassicPage setPageId(String pageId) {
        this.mPageId = pageId;
        return this;
    }

    /**
     * Null means not set. It is still passed to the unit as is.
     */
    private Boolean mAutoResizeHeight = null;

    /**
     * auto resize the height of the unit once content has loaded.
     *
     * @param enabled true if you want resize of height needs to be enabled
     */
    public TBLClassicPage setAutoResizeHeight(boolean enabled) {
        mAutoResizeHeight = enabled;
        return this;
    }

    /**
     * Defaults to true, then may be replaced by configuration in the constructor and by the
     * KEEP_VIEW_ID extra property.
     */
    private boolean mShouldKeepViewId = true;

    /**
     * Defaults to false, so all units share the page view id until distinct ids are requested.
     */
    private boolean mRequireDistinctViewIdsOnUnits = false;

    /**
     * Created in the constructor and never replaced, so configureUnit always has a map to pass.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;

    /**
     * Sets extra properties on this page, these extra properties are shared among all the widget
     * on this page
     *
     * @param extraProperties to be set.
     */
    public TBLClassicPage setPageExtraProperties(HashMap<String, String> extraProperties) {
        TBLLogger.d("TaboolaSDK", "API:TBLClassicPagesetPageExtraProperties() - extraProperties = " + extraProperties);
        if (extraProperties != null && !extraProperties.isEmpty()) {
            for (String extraPropertyKey : extraProperties.keySet()) {
                String defaultValue = extraProperties.get(extraPropertyKey);
                TBLExtraProperty tblExtraProperty = TBLExtraProperty.getExtraProperty(extraPropertyKey);
                switch (tblExtraProperty) {
                    case SET_FETCH_POLICY:
                        String fetchPolicyString = null;
                        // Only "0" and "1" are converted through FetchPolicy. For any other
                        // string, or when the conversion gives null, the stored config value wins
                        // and the passed value is only the fallback. A null value for this key
                        // throws here, because equals is called on it.
                        if(defaultValue.equals("0") || defaultValue.equals("1")) {
                            fetchPolicyString = FetchPolicy.covertFetchPolicy(Integer.parseInt(defaultValue));
                        }
                        if(fetchPolicyString == null) {
                            fetchPolicyString = mTBLConfigManager.getConfigValue(extraPropertyKey, defaultValue);
                        }
                        // The resolved policy is written back to the config before the fetch
                        // manager uses it, so later config reads for this key see the same value
                        // the queue runs with.
                        mTBLConfigManager.set(extraPropertyKey, fetchPolicyString);
                        mTBLClassicFetchManager.setFetchQueuePolicy(fetchPolicyString);
                        break;
                    case KEEP_VIEW_ID:
                        // A stored config value takes precedence over the passed one. The passed
                        // string goes through Boolean.parseBoolean, so anything other than "true"
                        // in any case becomes false. The result is written back to config.
                        mShouldKeepViewId = mTBLConfigManager.getConfigValue(extraPropertyKey, Boolean.parseBoolean(defaultValue));
                        mTBLConfigManager.set(extraPropertyKey, mShouldKeepViewId);
                        break;
                    default:
                        // Any key that is neither the fetch policy nor keep view id is kept here
                        // and handed to every unit configured after this call. Units already added
                        // are not updated by this method.
                        mUnrecognizedExtraProperties.put(extraPropertyKey, defaultValue);
                        break;
                }
            }
        }
        return this;
    }

    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mUnrecognizedExtraProperties;
    }

    /**
     * Set to true on the first handled back press and never reset in this class.
     */
    private Boolean mIsExploreMoreTriggeredByBackButton = false;

    private String mPublisher;

    /**
     * Sets the publisher name passed to all units built in this page.
     *
     * @param publisher
     * @return this
     */
    public TBLClassicPage setPublisher(String publisher) {
        this.mPublisher = publisher;
        return this;
    }

    private String mTag;

    /**
     * Sets the tag passed to all units built in this page.
     *
     * @param tag
     * @return this
     */
    public TBLClassicPage setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    // Stories Unit implementation

    /**
     * Creates and adds a new TBLStoriesUnit to the TBLClassicPage.
     *
     * @param context  current context for the widget.
     * @param placement  For example, 'Stories Feed'. The value is set by the widget type and is retrieved from
     *                   the user's dashboard.
     * @param mode       For example, 'thumbnails-c'. The values for this parameter are defined according to the
     *                   layouts configured in the user's control panel. After the 'mode' is set, our network is
     *                   searched to find applicable content, and the URL for this content is set
     *                   accordingly. For that reason, the ‘mode’ must be unique and should be set to a
     *                   layout that exists in your Taboola settings.
     * @param tblStoriesListener  To which the events received from the unit will be passed
     * @return the new TBLStoriesUnit object.
     */
    public TBLStoriesUnit buildStoriesUnit(android.content.Context context, String placement, String mode,
                                           TBLStoriesListener tblStoriesListener) {
        TBLStoriesUnit tblStoriesUnit = new TBLStoriesUnit(context, tblStoriesListener);
        addStoriesUnitToPage(context, tblStoriesUnit, placement, mode, tblStoriesListener);
        return tblStoriesUnit;
    }

    /**
     * Adds the stories feed to the Taboola Page.
     *
     * @param context  current context for the widget.
     * @param tblStoriesUnit to be added to the page.
     * @param placement  For example, 'Stories Feed'. The value is set by the widget type and is retrieved from
     *                   the user's dashboard.
     * @param mode       For example, 'thumbnails-c'. The values for this parameter are defined according to the
     *                   layouts configured in the user's control panel. After the 'mode' is set, our network is
     *                   searched to find applicable content, and the URL for this content is set
     *                   accordingly. For that reason, the ‘mode’ must be unique and should be set to a
     *                   layout that exists in your Taboola settings.
     * @param tblStoriesListener  To which the events received from the unit will be passed
     */
    public void addStoriesUnitToPage(android.content.Context context, TBLStoriesUnit tblStoriesUnit, String placement, String mode, TBLStoriesListener tblStoriesListener) {
        // Nothing is created or registered for a null stories unit. A null listener is only
        // logged.
        if (tblStoriesUnit == null) {
            TBLLogger.e(TAG, "Error adding Stories Unit to Page, internal ClassicUnit is null.");
            return;
        }
        if (tblStoriesListener == null) {
            TBLLogger.e(TAG, "Notice, tblStoriesListener is null..");
        } else {
            tblStoriesUnit.setTBLStoriesListener(tblStoriesListener);
        }
        // The listener is passed even when null, matching the logged-only handling above.
        TBLClassicUnit storiesClassicUnit = new TBLClassicUnit(
                context,
                mTBLClassicFetchManager,
                tblStoriesListener,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                false,
                mTBLExternalPluginLoader,
                null);
        // Set before the unit is added, so the page-level extra properties applied in
        // configureUnit come after this one.
        storiesClassicUnit.setUnitExtraProperties(new HashMap<String, String>() {{
            put("keepDependencies", "true");
        }});
        // Stories always use placement type 3, whatever the page defaults are.
        addUnitToPage(storiesClassicUnit, placement, mode, 3, tblStoriesListener);
        // The stories unit receives its classic unit only after that unit has been fully
        // configured and registered with the page.
        tblStoriesUnit.setupClassicUnit(storiesClassicUnit);
    }

    /**
     * Creates and adds a new TBLClassicUnit to the TBLClassicPage.
     *
     * @param context  current context for the widget.
     * @param placement  For example, 'Initials'. This value is set by the widget type and is retrieved from
     *                   the user's dashboard.
     * @param mode       For example, 'thumbnails-a'. The values for this parameter are defined according to the
     *                   layouts configured in the user's control panel. After the 'mode' is set, our network is
     *                   searched to find applicable content, and the URL for this content is set
     *                   accordingly. For that reason, the ‘mode’ must be unique and should be set to a
     *                   layout that exists in your Taboola settings.
     * @param placementType to be created.
     * @param tblClassicListener To which the events received from the unit will be passed
     * @return the new TBLClassicUnit object.
     */
    public TBLClassicUnit build(android.content.Context context, String placement, String mode, int placementType,
                                TBLClassicListener tblClassicListener) {
        TBLLogger.d("TaboolaSDK", "API:TBLClassicPagebuild() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);
        TBLClassicUnit tblClassicUnit = new TBLClassicUnit(
                context,
                mTBLClassicFetchManager,
                tblClassicListener,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                false,
                mTBLExternalPluginLoader,
                null);
        addUnitToPage(tblClassicUnit, placement, mode, placementType, tblClassicListener);
        return tblClassicUnit;
    }

    /**
     * build a new TBLClassicExploreMoreUnit to the TBLClassicPage.
     *
     * @param context           current context for the widget.
     * @param placement         For example, 'Init'. This value is set by the widget type and is retrieved from
     *                          the user's dashboard.
     * @param mode              For example, 'thumbnails-a'. The values for this parameter are defined according to the
     * @param placementType     value
     * @param tblExploreMoreClassicListener
     * @return the new TBLClassicExploreMoreUnit object.
     */
    private TBLClassicExploreMoreUnit buildExploreMoreUnit(android.content.Context context, String placement, String mode, int placementType, String contentUrl, TBLExploreMoreClassicListener tblExploreMoreClassicListener) {
        // The units built here skip page-wide refresh, fetch and reset, and are driven through
        // initExploreMore and showExploreMore.
        TBLLogger.d("TaboolaSDK", "API:TBLClassicExploreMoreUnitbuild() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);
        TBLClassicExploreMoreUnit tblExploreMoreClassicUnit = new TBLClassicExploreMoreUnit(
                context,
                mTBLClassicFetchManager,
                tblExploreMoreClassicListener,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                mTBLExternalPluginLoader,
                contentUrl);
        addUnitToPage(tblExploreMoreClassicUnit, placement, mode, placementType, tblExploreMoreClassicListener);
        return tblExploreMoreClassicUnit;
    }

    public TBLClassicComposeUnit buildComposeUnit(android.content.Context context, String placement, String mode, int placementType,
                                           TBLClassicListener tblComposeUnitListener) {
        TBLLogger.d("TaboolaSDK", "API:TBLClassicPagebuildComposeUnit() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);
        TBLClassicComposeUnit tblClassicComposeUnit = new TBLClassicComposeUnit(
                context,
                mTBLClassicFetchManager,
                tblComposeUnitListener,
                mTBLNetworkManager,
                mTBLConfigManager,
                mTBLPublisherInfo,
                mTBLAdvertisingIdInfo,
                mTBLMonitorHelper,
                mTBLSessionHolder,
                mTBLARAHandler,
                mTBLABTestAllocator,
                mTBLWebViewPreloader,
                mTBLExternalPluginLoader);
        addUnitToPage(tblClassicComposeUnit, placement, mode, placementType, tblComposeUnitListener);
        return tblClassicComposeUnit;
    }

   private TBLClassicBannerUnit buildBannerUnit(android.content.Context context, String placement, String mode, int placementType,
                                                TBLClassicBannerListener tblClassicBannerListener) {
       TBLLogger.d("TaboolaSDK", "API:TBLClassicBannerUnitbuild() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);
       // The banner is built without a fetch manager, so configureUnit assigns the page's manager
       // to it.
       TBLClassicBannerUnit tblClassicBannerUnit = new TBLClassicBannerUnit(
               context,
               mTBLNetworkManager,
               mTBLConfigManager,
               null);
        addUnitToPage(tblClassicBannerUnit, placement, mode, placementType, tblClassicBannerListener);
        return tblClassicBannerUnit;
    }

    /**
     * Adds the unit to the Taboola Page.
     *
     * @param tblClassicUnit to be added to the page.
     * @param placement        For example, 'Initials'. The value is set by the widget type and is retrieved from
     *                         the user's dashboard.
     * @param mode             For example, 'thumbnails-a'. The values for this parameter are defined according to the
     *                         layouts configured in the user's control panel. After the 'mode' is set, our network is
     *                         searched to find applicable content, and the URL for this content is set
     *                         accordingly. For that reason, the ‘mode’ must be unique and should be set to a
     *                         layout that exists in your Taboola settings.
     * @param placementType    the placement type to be used as default can be changed by the
     *                         Config file to override the adjustment. For supported placementType, please, refer to TBLPlacementType static interface.
     * @param tblClassicListener  Is the listener to be attached for listening to events from this Unit. If listener is
     *                            null, an error will be logged and execution will continue.
     */
    public void addUnitToPage(TBLClassicUnit tblClassicUnit, String placement, String mode, int placementType, TBLClassicListener tblClassicListener) {
        TBLLogger.d("TaboolaSDK", "API:TBLClassicPageaddUnitToPage() - placement: " + placement + " mode: " + mode + " placementType: " + placementType);
        if (tblClassicListener == null) {
            TBLLogger.e(TAG, "Notice, tblClassicListener is null..");
        } else {
            tblClassicUnit.setTBLClassicListener(tblClassicListener);
        }
        configureUnit(tblClassicUnit, placementType, mPageUrl, mPageType, placement, mode);
        // A soft reference means the page does not keep units alive. Page actions reach only units
        // that have not yet been collected.
        mCreatedWidgets.add(new SoftReference<>(tblClassicUnit));
    }

    private void configureUnit(TBLClassicUnit tblClassicUnit, int placementType, String pageUrl, String pageType, String placement, String mode) {
        // The page's fetch manager is assigned only when the unit has none, so a manager the unit
        // already holds is kept.
        if (tblClassicUnit.getTBLClassicFetchManager() == null) {
            tblClassicUnit.setClassicFetchManager(this.mTBLClassicFetchManager);
        }
        tblClassicUnit.setPlacementType(placementType);
        tblClassicUnit.setPageUrl(pageUrl);
        tblClassicUnit.setPageType(pageType);
        tblClassicUnit.setPlacement(placement);
        tblClassicUnit.setMode(mode);
        tblClassicUnit.setAddedToPage();
        // Page settings reach the unit only when they were set, meaning non-null or non-empty.
        // Otherwise the unit keeps its own value.
        if (this.mProgressBarEnabled != null) {
            tblClassicUnit.setProgressBarEnabled(this.mProgressBarEnabled);
        }
        if (this.mProgressColor != null) {
            tblClassicUnit.setProgressBarColor(this.mProgressColor);
        }
        if (this.mProgressBarDuration != null) {
            tblClassicUnit.setProgressBarDuration(this.mProgressBarDuration);
        }
        if (!TextUtils.isEmpty(this.mOptionalWidgetStyle)) {
            tblClassicUnit.setOptionalWidgetStyle(this.mOptionalWidgetStyle);
        }
        if (!TextUtils.isEmpty(this.mMediatedVia)) {
            tblClassicUnit.setMediatedVia(this.mMediatedVia);
        }
        if (!TextUtils.isEmpty(this.mUserId)) {
            tblClassicUnit.setUserId(this.mUserId);
        }
        // Target type and page id have non-empty defaults, so they are always applied unless set
        // to null or empty.
        if (!TextUtils.isEmpty(this.mTargetType)) {
            tblClassicUnit.setTargetType(this.mTargetType);
        }
        if (!TextUtils.isEmpty(this.mPageId)) {
            tblClassicUnit.setPageId(this.mPageId);
        }
        if (this.mUnrecognizedExtraProperties != null) {
            tblClassicUnit.setUnitExtraProperties(this.mUnrecognizedExtraProperties);
        }
        if (!TextUtils.isEmpty(this.mPublisher)) {
            tblClassicUnit.setPublisherName(this.mPublisher);
        }
        if (!TextUtils.isEmpty(this.mTag)) {
            tblClassicUnit.setTag(this.mTag);
        }
        // This is passed even when null. A null here means the page never called
        // setAutoResizeHeight.
        tblClassicUnit.setAutoResizeHeight(mAutoResizeHeight);
        tblClassicUnit.setShouldKeepViewId(mShouldKeepViewId);
        // The view id is assigned after keep-view-id is set on the unit.
        setViewIdToUnit(tblClassicUnit);
        // Type adjustment runs last, after every page-level setting has been applied.
        tblClassicUnit.adjustUnitToType(placementType, false);
    }

    private TBLClassicExploreMoreUnit mTBLExploreMoreClassicUnit;
    public void initExploreMore(android.content.Context context, TBLExploreMoreClassicListener tblExploreMoreClassicListener, String placement, String mode, String contentUrl) {
        if(mTBLExploreMoreClassicUnit == null) {
            // Explore More is built at most once per page, with placement type 2, and starts
            // fetching at once. On later calls the placement, mode, content URL and listener
            // arguments are ignored.
            mTBLExploreMoreClassicUnit = buildExploreMoreUnit(context, placement, mode, 2, contentUrl, tblExploreMoreClassicListener);
            mTBLExploreMoreClassicUnit.fetchContent();
        } else if(tblExploreMoreClassicListener != null && mTBLExploreMoreClassicUnit.getDidShow()) {
            tblExploreMoreClassicListener.exploreMoreDidReceiveError(EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE);
        }
    }

    /**
     * Set the back button trigger
     * @param activity - get task board and back stack size
     * @param onBackPressedDispatcher - handle the back button presses
     * @param lifecycleOwner - obtain the current lifecycle state
     * @param fragmentManager - enable ones the trigger if activity does not have fragment in the back stack, we will call invoke this with the MainActivity
     */
    public void setExploreMoreBackButtonTrigger(Activity activity, OnBackPressedDispatcher onBackPressedDispatcher, LifecycleOwner lifecycleOwner, FragmentManager fragmentManager){
        // The trigger is installed only when the activity is the task root and the fragment back
        // stack is empty. Otherwise back presses belong to inner screens, and nothing is
        // registered.
        boolean hasParentContainer = activity.isTaskRoot();
        boolean hasFragment = fragmentManager.getBackStackEntryCount() > 0;
        if(hasParentContainer && !hasFragment) {
            setOnBackPressedDispatcher(onBackPressedDispatcher, lifecycleOwner, fragmentManager);
        } else {
            TBLLogger.e(TAG, "setExploreMoreBackButtonTrigger() | back button trigger can only be set on the root screen");
        }
    }

    /**
     * Taboola ExploreMore functionality
     *
     */
    private void setOnBackPressedDispatcher(OnBackPressedDispatcher onBackPressedDispatcher, LifecycleOwner lifecycleOwner, FragmentManager fragmentManager) {
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The first back press opens Explore More and sets the flag. The flag is set even
                // when showExploreMore does not open the sheet, for example when content has not
                // loaded, so the next press always falls through to normal back handling.
                if (!mIsExploreMoreTriggeredByBackButton) {
                    mIsExploreMoreTriggeredByBackButton = true;
                    showExploreMore(fragmentManager);
                } else {
                    // The callback disables itself before re-dispatching. Without this,
                    // onBackPressed would call this same callback again instead of reaching the
                    // default back behavior. Nothing here re-enables it, so the back trigger works
                    // once per page.
                    setEnabled(false);
                    onBackPressedDispatcher.onBackPressed();
                }
            }
        };

        // Binding to the lifecycle owner means the dispatcher removes the callback when that owner
        // is destroyed.
        onBackPressedDispatcher.addCallback(lifecycleOwner, backPressedCallback);
    }

    /**
     *
     * @param fragmentManager - enable ones the trigger if activity does not have fragment in the back stack, we will call invoke this with the MainActivity
     */
    public void showExploreMore(FragmentManager fragmentManager) {
        // Explore More must be built through initExploreMore first. Without it, only a log entry
        // is written and no listener is told.
        if (mTBLExploreMoreClassicUnit != null) {
            TBLExploreMoreClassicListener tblExploreMoreClassicListener = mTBLExploreMoreClassicUnit.getTblExploreMoreClassicListener();
            // The sheet opens only after content has loaded. Otherwise the listener gets the "not
            // loaded" error.
            if (mTBLExploreMoreClassicUnit.getDidLoad()) {
                if (!mTBLExploreMoreClassicUnit.getDidShow()) {
                    // didShow is set before the sheet is shown and is never cleared in this class.
                    // A second call, or a second initExploreMore, therefore reports "already
                    // opened" instead of opening the sheet again.
                    mTBLExploreMoreClassicUnit.setDidShow(true);
                    // The close callback runs when the sheet closes. It returns Unit.INSTANCE to
                    // satisfy the Kotlin function type the fragment expects.
                    ExploreMoreBottomSheetDialogFragment exploreMoreBottomSheetDialog = ExploreMoreBottomSheetDialogFragment.newInstance(mTBLExploreMoreClassicUnit, () -> {
                        if (tblExploreMoreClassicListener != null) {
                            tblExploreMoreClassicListener.exploreMoreDidClose();
                        }
                        TBLExploreMoreMobileKustoReport closeReport = new TBLExploreMoreMobileKustoReport("didClose", null);
                        mTBLNetworkManager.getKustoHandler().sendEventToKusto(closeReport, null);
                        return Unit.INSTANCE;
                    });
                    // The open event and the report are sent right after show is requested, not
                    // when the sheet becomes visible.
                    exploreMoreBottomSheetDialog.show(fragmentManager, exploreMoreBottomSheetDialog.getTag());
                    if (tblExploreMoreClassicListener != null) {
                        tblExploreMoreClassicListener.exploreMoreDidOpen();
                    }
                    TBLExploreMoreMobileKustoReport showReport = new TBLExploreMoreMobileKustoReport("didShow", null);
                    mTBLNetworkManager.getKustoHandler().sendEventToKusto(showReport, null);
                } else if (tblExploreMoreClassicListener != null) {
                    tblExploreMoreClassicListener.exploreMoreDidReceiveError(EXPLORE_MORE_WAS_OPENED_ERROR_MESSAGE);
                }
            } else if (tblExploreMoreClassicListener != null) {
                tblExploreMoreClassicListener.exploreMoreDidReceiveError(EXPLORE_MORE_NOT_LOADED_ERROR_MESSAGE);
            }
        } else {
            TBLLogger.e(TAG, "ExploreMore feature not initialized, please call initExploreMore first");
        }
    }

    private boolean shouldExecutePageActionForUnit(TBLUnit tblUnit) {
        // This exclusion list is shared by refreshPage, fetchAllUnitsContent and resetPage. A new
        // unit type that must not follow page actions has to be added here.
        return !(tblUnit instanceof TBLClassicExploreMoreUnit) && !(tblUnit instanceof TBLClassicBannerUnit);
    }

    /**
     * The inner queue in which fetch content will be performed, the fetch content will perform according to a predefined policy.
     */
    private TBLClassicFetchManager mTBLClassicFetchManager;
    private TBLSessionHolder mTBLSessionHolder;
    private TBLARAHandler mTBLARAHandler;
    private TBLABTestAllocator mTBLABTestAllocator;
    private TBLWebViewPreloader mTBLWebViewPreloader;
    private TBLExternalPluginLoader mTBLExternalPluginLoader;
    private TBLPublisherInfo mTBLPublisherInfo;

    /**
     * Use this method to access the page build for banner units
     * @param context - current context for the unit
     * @param placement - the placement name
     * @param mode  - the mode name
     * @param tblClassicBannerListener - listener to trigger on ads state changes
     * @return return banner unit
     */
    public TBLClassicBannerUnit createBannerWithPlacement(android.content.Context context, String placement, String mode, TBLClassicBannerListener tblClassicBannerListener) {
        // Banners are always built with placement type 0.
        return buildBannerUnit(context, placement, mode, 0, tblClassicBannerListener);
    }

    /**
     * Use this method set the Classic Fetch manager mark to expose this method to test, if you need to test this class use this method
     * this will simulate classic fetch manager with mock in InstrumentationTest
     *
     * @param classicFetchManager
     */
    @SuppressWarnings("unused")
    void setTaboolaClassicFetchManagerMock(TBLClassicFetchManager classicFetchManager) {
        // This replaces the manager for units configured afterwards. Units that already hold a
        // manager keep it.
        mTBLClassicFetchManager = classicFetchManager;
    }
}
