package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.global_components.network.TBLNetworkManager;

/**
 * Posts the SDK's usage reports to the server.
 */
public class TBLKustoHandler {
    private final TBLNetworkManager mTBLNetworkManager;

    public TBLKustoHandler(TBLNetworkManager tblNetworkManager) {
        mTBLNetworkManager = tblNetworkManager;
    }

    /**
     * @param callback told of the server's answer; may be null.
     */
    public void sendEventToKusto(TBLExploreMoreMobileKustoReport report, TBLNetworkManager.NetworkCallback callback) {
        mTBLNetworkManager.post("kusto", report.toJson(), callback);
    }
}
