/*
 * Shows one placement's recommendations as a vertical list of text rows and runs the fetch cycle
 * for it. A page feeds the unit its settings through the setters and marks it added. After that,
 * fetchContent, refresh and updateContent all go through fetch, which asks the fetch manager and
 * may show a progress bar. buildRequestParams turns the settings, the configuration and the
 * template options into the request. onContentReceived and onContentFailed take the answer: they
 * hide the bar, rebuild the rows, resize the unit and tell the listener. The mUpdatingContent
 * flag, set by updateContent and cleared by both answer methods, decides which success callback
 * the listener hears.
 */
package com.cyratra.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.plugins.TBLExternalPluginLoader;
import com.cyratra.android.tblweb.TBLWebViewPreloader;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A view that shows recommendations for one placement. Its page hands it the page's settings; it
 * fetches through the page's fetch manager, shows the items it gets and tells its listener.
 */
public class TBLClassicUnit extends FrameLayout implements TBLUnit {
    private static final String TAG = TBLClassicUnit.class.getSimpleName();
    /**
     * Fixed height of one row in dp; auto resize multiplies it by the item count and the screen
     * density.
     */
    private static final int ITEM_HEIGHT_DP = 72;

    private TBLClassicFetchManager mTBLClassicFetchManager;
    private TBLClassicListener mTBLClassicListener;
    private final TBLNetworkManager mTBLNetworkManager;
    private final TBLConfigManager mTBLConfigManager;
    private final TBLPublisherInfo mTBLPublisherInfo;
    private final TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    private final TBLMonitorHelper mTBLMonitorHelper;
    private final TBLSessionHolder mTBLSessionHolder;
    private final TBLARAHandler mTBLARAHandler;
    private final TBLABTestAllocator mTBLABTestAllocator;
    private final TBLWebViewPreloader mTBLWebViewPreloader;
    private final boolean mIsCompose;
    private final TBLExternalPluginLoader mTBLExternalPluginLoader;
    private final String mContentUrl;
    /**
     * buildRequestParams copies these options into every request, so options set through
     * getTemplateJS apply from the next fetch on.
     */
    private final TBLTemplateJS mTemplateJS = new TBLTemplateJS();

    private final LinearLayout mItems;
    private final ProgressBar mProgressBar;
    /**
     * One shared Runnable, so hideProgressBar can cancel the timed hide that fetch posted with
     * postDelayed.
     */
    private final Runnable mHideProgressBar;

    private String mPlacement;
    private String mMode;
    private int mPlacementType;
    private String mPageUrl;
    private String mPageType;
    private String mViewId;
    private String mPublisherName;
    private String mUserId;
    private String mTargetType;
    private String mPageId;
    private String mTag;
    private String mMediatedVia;
    private String mOptionalWidgetStyle;
    /**
     * Unit-level properties, laid over the configuration's values in buildRequestParams, so they
     * win on a shared key.
     */
    private final HashMap<String, String> mUnitExtraProperties = new HashMap<>();
    private boolean mAutoResizeHeight = true;
    private boolean mShouldKeepViewId = true;
    private boolean mProgressBarEnabled = true;
    /**
     * While null, fetch posts no timed hide, so the bar stays until an answer arrives.
     */
    private Float mProgressBarDuration;
    /**
     * Gate for fetch: until setAddedToPage runs, every fetch only logs an error and returns.
     */
    private boolean mAddedToPage = false;
    /**
     * Picks onUpdateContentCompleted instead of onAdReceiveSuccess when the next answer arrives.
     */
    private boolean mUpdatingContent = false;
    /**
     * Counts auto resizes, so each resize report to the listener carries a higher number than the
     * last.
     */
    private int mSerialHeightNumber = 0;

    public TBLClassicUnit(Context context, TBLClassicFetchManager tblClassicFetchManager, TBLClassicListener tblClassicListener,
                          TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager, TBLPublisherInfo tblPublisherInfo,
                          TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLMonitorHelper tblMonitorHelper, TBLSessionHolder tblSessionHolder,
                          TBLARAHandler tblARAHandler, TBLABTestAllocator tblABTestAllocator, TBLWebViewPreloader tblWebViewPreloader,
                          boolean isCompose, TBLExternalPluginLoader tblExternalPluginLoader, String contentUrl) {
        super(context);
        mTBLClassicFetchManager = tblClassicFetchManager;
        mTBLClassicListener = tblClassicListener;
        mTBLNetworkManager = tblNetworkManager;
        mTBLConfigManager = tblConfigManager;
        mTBLPublisherInfo = tblPublisherInfo;
        mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        mTBLMonitorHelper = tblMonitorHelper;
        mTBLSessionHolder = tblSessionHolder;
        mTBLARAHandler = tblARAHandler;
        mTBLABTestAllocator = tblABTestAllocator;
        mTBLWebViewPreloader = tblWebViewPreloader;
        mIsCompose = isCompose;
        mTBLExternalPluginLoader = tblExternalPluginLoader;
        mContentUrl = contentUrl;

        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        // The item list is added before the progress bar, so FrameLayout draws the bar over the
        // rows.
        addView(mItems, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHideProgressBar = () -> mProgressBar.setVisibility(GONE);
    }

    public TBLClassicFetchManager getTBLClassicFetchManager() {
        return mTBLClassicFetchManager;
    }

    public void setClassicFetchManager(TBLClassicFetchManager tblClassicFetchManager) {
        mTBLClassicFetchManager = tblClassicFetchManager;
    }

    public void setTBLClassicListener(TBLClassicListener tblClassicListener) {
        mTBLClassicListener = tblClassicListener;
    }

    public TBLTemplateJS getTemplateJS() {
        return mTemplateJS;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public void setPlacementType(int placementType) {
        mPlacementType = placementType;
    }

    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public void setViewId(String viewId) {
        mViewId = viewId;
    }

    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setMediatedVia(String mediatedVia) {
        mMediatedVia = mediatedVia;
    }

    public void setOptionalWidgetStyle(String optionalWidgetStyle) {
        mOptionalWidgetStyle = optionalWidgetStyle;
    }

    /**
     * Adds to the extra properties the unit already has; a repeated key takes the new value.
     */
    public void setUnitExtraProperties(HashMap<String, String> extraProperties) {
        mUnitExtraProperties.putAll(extraProperties);
    }

    /**
     * @param autoResizeHeight null leaves the unit's own setting, which is on.
     */
    public void setAutoResizeHeight(Boolean autoResizeHeight) {
        if (autoResizeHeight != null) {
            mAutoResizeHeight = autoResizeHeight;
        }
    }

    public void setShouldKeepViewId(boolean shouldKeepViewId) {
        mShouldKeepViewId = shouldKeepViewId;
    }

    public void setProgressBarEnabled(boolean enabled) {
        mProgressBarEnabled = enabled;
    }

    public void setProgressBarColor(int color) {
        // Tints the spinning indeterminate drawable; it takes effect at once, whether or not the
        // bar is showing.
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * @param duration the longest time in seconds that the progress bar shows while content loads.
     */
    public void setProgressBarDuration(float duration) {
        mProgressBarDuration = duration;
    }

    public void setAddedToPage() {
        mAddedToPage = true;
    }

    /**
     * @param fetchAfterAdjusting fetches the unit's content for its new type at once.
     */
    public void adjustUnitToType(int placementType, boolean fetchAfterAdjusting) {
        // The type is stored for the next request; with fetchAfterAdjusting the fetch is the
        // non-forced one, the same as fetchContent.
        mPlacementType = placementType;
        if (fetchAfterAdjusting) {
            fetchContent();
        }
    }

    public void fetchContent() {
        fetch(false);
    }

    /**
     * Fetches the content anew. A unit that doesn't keep its view id takes a new one.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * @param viewIdSetByPage the page set the view id for this refresh, so the unit keeps it.
     */
    public void refresh(boolean viewIdSetByPage) {
        // The view id changes only when the page did not set it and the unit is not told to keep
        // it. newViewId gives the current time in milliseconds, raised by one if needed so it is
        // above every id it gave before.
        if (!viewIdSetByPage && !mShouldKeepViewId) {
            mViewId = TBLPage.newViewId();
        }
        // Clearing first removes the old rows at once, unlike updateContent, whose old rows stay
        // until new ones replace them.
        clear();
        // refresh and updateContent pass true here, while fetchContent and adjustUnitToType pass
        // false; what the flag changes is decided by the fetch manager.
        fetch(true);
    }

    /**
     * Fetches the content for the same view id; the listener hears onUpdateContentCompleted.
     */
    public void updateContent() {
        // Set before the fetch so the answer, whichever method takes it, knows this was an update.
        mUpdatingContent = true;
        fetch(true);
    }

    /**
     * Clears the content, and lets the next fetchContent fetch at once.
     */
    public void reset() {
        clear();
        // With no fetch manager the unit is only cleared.
        if (mTBLClassicFetchManager != null) {
            mTBLClassicFetchManager.forget(this);
        }
    }

    /**
     * Removes the shown content.
     */
    public void clear() {
        mItems.removeAllViews();
    }

    private void fetch(boolean force) {
        // This branch is taken when setAddedToPage was never called or the fetch manager was set
        // to null; nothing is fetched and the listener hears nothing.
        if (!mAddedToPage || mTBLClassicFetchManager == null) {
            TBLLogger.e(TAG, "fetchContent() | the unit must be added to a page first");
            return;
        }
        // Answers come back posted to the main thread, so the bar shows before any answer hides it.
        if (mTBLClassicFetchManager.fetch(this, force) && mProgressBarEnabled) {
            mProgressBar.setVisibility(VISIBLE);
            if (mProgressBarDuration != null) {
                // The duration is in seconds, so 1.5 posts the hide after 1500 ms, and the cast
                // drops fractions of a millisecond. Each fetch posts another hide, and
                // hideProgressBar removes every pending one.
                postDelayed(mHideProgressBar, (long) (mProgressBarDuration * 1000));
            }
        }
    }

    /**
     * The request for this unit's content: its settings, the SDK's configuration and its own extra
     * properties, and the template options.
     */
    Map<String, String> buildRequestParams() {
        // LinkedHashMap keeps insertion order, so the parameters go out in the order of the
        // settings table, then extraProperties, then options.
        Map<String, String> params = new LinkedHashMap<>();
        // The unit's own publisher name wins, then the one from the publisher info; with neither,
        // no publisher parameter is sent.
        String publisher = mPublisherName != null ? mPublisherName
                : mTBLPublisherInfo != null ? mTBLPublisherInfo.getPublisherName() : null;
        String[][] settings = {{"placement", mPlacement}, {"mode", mMode}, {"placementType", String.valueOf(mPlacementType)},
                {"pageUrl", mPageUrl}, {"pageType", mPageType}, {"viewId", mViewId}, {"publisher", publisher},
                {"userId", mUserId}, {"targetType", mTargetType}, {"pageId", mPageId}, {"tag", mTag},
                {"mediatedVia", mMediatedVia}, {"style", mOptionalWidgetStyle}, {"contentUrl", mContentUrl}};
        for (String[] setting : settings) {
            // Unset settings are left out instead of being sent as empty values; placementType is
            // always sent, and it is 0 if it was never set.
            if (setting[1] != null) {
                params.put(setting[0], setting[1]);
            }
        }
        // getValues returns a copy, so laying the unit's properties over it leaves the shared
        // configuration unchanged. For example, configuration {a=1, b=2} and unit properties {b=3}
        // give {a=1, b=3}.
        Map<String, String> extraProperties = mTBLConfigManager.getValues();
        extraProperties.putAll(mUnitExtraProperties);
        // Each map goes out as one JSON string parameter rather than as separate query parameters.
        params.put("extraProperties", new JSONObject(extraProperties).toString());
        params.put("options", new JSONObject(mTemplateJS.getOptions()).toString());
        return params;
    }

    void hideProgressBar() {
        // Also cancels any timed hide still queued, so none fires after the answer has come.
        removeCallbacks(mHideProgressBar);
        mProgressBar.setVisibility(GONE);
    }

    void onContentReceived(String body) {
        hideProgressBar();
        // The flag is read and cleared before parsing, so an empty or unreadable answer also takes
        // the unit out of update mode.
        boolean updating = mUpdatingContent;
        mUpdatingContent = false;
        try {
            JSONObject content = new JSONObject(body);
            JSONArray items = content.getJSONArray("items");
            // An answer with no items counts as a failure and leaves the old rows in place, since
            // clear runs only after this check.
            if (items.length() == 0) {
                onContentFailed("No items for placement " + mPlacement);
                return;
            }
            clear();
            for (int i = 0; i < items.length(); i++) {
                mItems.addView(itemView(items.getJSONObject(i)));
            }
            onContentShown();
            if (mTBLClassicListener != null) {
                if (updating) {
                    mTBLClassicListener.onUpdateContentCompleted();
                } else {
                    mTBLClassicListener.onAdReceiveSuccess();
                }
            }
            if (mAutoResizeHeight) {
                // For example, 3 items at density 2.0 give 3 × 72 × 2 = 432 px; the height comes
                // from the row count alone.
                int heightPx = Math.round(items.length() * ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
                // A unit not yet in a layout has no params, so new ones at full width are made;
                // setLayoutParams then requests a new layout.
                ViewGroup.LayoutParams layoutParams = getLayoutParams() != null ? getLayoutParams()
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
                layoutParams.height = heightPx;
                setLayoutParams(layoutParams);
                if (mTBLClassicListener != null) {
                    // The pre-increment makes the first resize report the number 1.
                    mTBLClassicListener.onResizeWithCorrectSize(++mSerialHeightNumber, heightPx);
                }
            }
            // optBoolean gives false when the key is missing, so the listener hears this only for
            // a true value.
            if (mTBLClassicListener != null && content.optBoolean("widgetOnTop")) {
                mTBLClassicListener.onTaboolaWidgetOnTop();
            }
            JSONArray events = content.optJSONArray("events");
            // The loop stops at once if there is no listener or no events array. A missing
            // actionType gives 0, and a missing data gives an empty string.
            for (int i = 0; mTBLClassicListener != null && events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                mTBLClassicListener.onEvent(event.optInt("actionType"), event.optString("data"));
            }
        } catch (JSONException e) {
            // Also covers a body that is not a JSON object and an items key that is missing or not
            // an array, since getJSONArray throws for both.
            onContentFailed("Unreadable content: " + e.getMessage());
        }
    }

    void onContentFailed(String reason) {
        // The old rows stay; only the bar, the update flag and the listener are affected.
        hideProgressBar();
        mUpdatingContent = false;
        TBLLogger.e(TAG, "Content for " + mPlacement + " failed: " + reason);
        if (mTBLClassicListener != null) {
            mTBLClassicListener.onAdReceiveFail(reason);
        }
    }

    /**
     * Runs once new content shows, before the listener hears of it.
     */
    protected void onContentShown() {
    }

    private View itemView(JSONObject item) {
        TextView itemView = new TextView(getContext());
        // optString gives an empty string for a missing key, so a row may show only a line break.
        itemView.setText(item.optString("title") + "\n" + item.optString("thumbnail"));
        // The lambda keeps the item's JSON, so the click reports the same id and url the row was
        // built from.
        itemView.setOnClickListener(view -> onItemClicked(item));
        return itemView;
    }

    /**
     * Opens the clicked item, unless the listener returns false for an organic one.
     */
    private void onItemClicked(JSONObject item) {
        boolean isOrganic = item.optBoolean("isOrganic");
        String clickUrl = item.optString("url");
        // With no listener, every click opens.
        boolean open = mTBLClassicListener == null || mTBLClassicListener.onItemClick(
                mPlacement, item.optString("id"), clickUrl, isOrganic, item.optString("customData"));
        // A false from the listener stops only organic items; any other item opens whatever the
        // listener returns.
        if (open || !isOrganic) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
