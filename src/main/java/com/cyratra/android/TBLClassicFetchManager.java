package com.cyratra.android;

import android.os.SystemClock;

import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the fetches of a page's units under its policy. In serial, one request is out at a time and
 * the others wait in a queue. A fetch for a placement that was fetched less than the dedup
 * timeout ago is dropped.
 */
public class TBLClassicFetchManager {
    private static final String TAG = TBLClassicFetchManager.class.getSimpleName();
    private static final long DEFAULT_DEDUP_TIMEOUT_MILLIS = 10000;

    private final TBLNetworkManager mTBLNetworkManager;
    private final ArrayDeque<TBLClassicUnit> mSerialQueue = new ArrayDeque<>();
    private final Map<String, Long> mLastFetchTimes = new HashMap<>();
    private String mFetchPolicy;
    private long mDedupTimeoutMillis = DEFAULT_DEDUP_TIMEOUT_MILLIS;
    private boolean mSerialFetchRunning = false;

    public TBLClassicFetchManager(TBLConfigManager tblConfigManager, TBLNetworkManager tblNetworkManager) {
        mTBLNetworkManager = tblNetworkManager;
        mFetchPolicy = tblConfigManager.getConfigValue(TBLExtraProperty.SET_FETCH_POLICY.getKey(), FetchPolicy.PARALLEL);
    }

    public void setFetchQueuePolicy(String fetchPolicy) {
        mFetchPolicy = fetchPolicy;
    }

    public void setDedupTimeoutMillis(long dedupTimeoutMillis) {
        mDedupTimeoutMillis = dedupTimeoutMillis;
    }

    /**
     * Drops the fetches still waiting in the serial queue; their placements may be fetched again
     * at once, and their units stop showing progress.
     */
    public void clear() {
        for (TBLClassicUnit unit : mSerialQueue) {
            forget(unit);
            unit.hideProgressBar();
        }
        mSerialQueue.clear();
    }

    /**
     * @param force a refresh or update: fetched even inside the dedup timeout.
     * @return false when the fetch is dropped.
     */
    boolean fetch(TBLClassicUnit unit, boolean force) {
        String placement = unit.getPlacement();
        long now = SystemClock.elapsedRealtime();
        Long lastFetch = mLastFetchTimes.get(placement);
        if (!force && lastFetch != null && now - lastFetch < mDedupTimeoutMillis) {
            TBLLogger.d(TAG, "Fetch for " + placement + " dropped, within " + mDedupTimeoutMillis + " ms of the last one");
            return false;
        }
        mLastFetchTimes.put(placement, now);
        if (FetchPolicy.SERIAL.equals(mFetchPolicy)) {
            mSerialQueue.add(unit);
            if (!mSerialFetchRunning) {
                fetchNext();
            }
        } else {
            request(unit);
        }
        return true;
    }

    /**
     * Lets the unit's placement be fetched again at once.
     */
    void forget(TBLClassicUnit unit) {
        mLastFetchTimes.remove(unit.getPlacement());
    }

    private void fetchNext() {
        TBLClassicUnit unit = mSerialQueue.poll();
        mSerialFetchRunning = unit != null;
        if (unit != null) {
            request(unit);
        }
    }

    private void request(TBLClassicUnit unit) {
        mTBLNetworkManager.getRecommendations(unit.buildRequestParams(), new TBLNetworkManager.NetworkCallback() {
            @Override
            public void onResponse(String body) {
                unit.onContentReceived(body);
                done();
            }

            @Override
            public void onError(String reason) {
                unit.onContentFailed(reason);
                done();
            }
        });
    }

    private void done() {
        if (mSerialFetchRunning) {
            fetchNext();
        }
    }
}
