package com.cyratra.android.global_components.network.requests.kusto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report of what happened to the explore more sheet, such as "didShow" or "didClose".
 */
public class TBLExploreMoreMobileKustoReport {
    private final String mEvent;
    private final String mData;

    public TBLExploreMoreMobileKustoReport(String event, String data) {
        mEvent = event;
        mData = data;
    }

    String toJson() {
        try {
            return new JSONObject().put("type", "exploreMore").put("event", mEvent).putOpt("data", mData).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
