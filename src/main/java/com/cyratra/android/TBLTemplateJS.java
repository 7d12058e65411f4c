/*
 * Collects a unit's template options in one ordered map guarded by the object's lock. The setters
 * add or overwrite keys, and getOptions hands out a copy, so later changes do not touch a request
 * that is already built.
 */
package com.cyratra.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options a unit's content template takes. Each one set here goes with the unit's next
 * requests.
 */
public class TBLTemplateJS {
    private final Map<String, String> mOptions = new LinkedHashMap<>();

    public synchronized void disableTRCCache() {
        mOptions.put("disableCache", "true");
    }

    public synchronized void requestCampaigns(Integer... campaigns) {
        StringBuilder joined = new StringBuilder();
        for (Integer campaign : campaigns) {
            // A comma goes before every value but the first, so requestCampaigns(1, 2, 3) stores
            // "1,2,3" and a call with no campaigns stores an empty string.
            joined.append(joined.length() == 0 ? "" : ",").append(campaign);
        }
        mOptions.put("campaigns", joined.toString());
    }

    public synchronized void requestGeo(String geo) {
        mOptions.put("geo", geo);
    }

    public synchronized void addCustomQueryParams(HashMap<String, String> queryParams) {
        // Custom keys share the map with the named options, so a custom "geo" overwrites
        // requestGeo's value, and the other way round.
        mOptions.putAll(queryParams);
    }

    public synchronized void setSpecificTRCServer(String serverName) {
        mOptions.put("server", serverName);
    }

    public synchronized void setVideoCampaignFormat(String videoCampaignFormat) {
        mOptions.put("videoFormat", videoCampaignFormat);
    }

    public synchronized void setTrcDebugMode(boolean enabled) {
        mOptions.put("debug", String.valueOf(enabled));
    }

    synchronized Map<String, String> getOptions() {
        return new LinkedHashMap<>(mOptions);
    }
}
