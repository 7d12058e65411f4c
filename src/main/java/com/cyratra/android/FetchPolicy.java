package com.cyratra.android;

/**
 * How a page's fetch manager runs its units' fetches: all at once, or one after another.
 */
public class FetchPolicy {
    public static final String PARALLEL = "parallel";
    public static final String SERIAL = "serial";

    /**
     * @return the policy for 0 (parallel) or 1 (serial), or null for any other number.
     */
    public static String covertFetchPolicy(int fetchPolicy) {
        switch (fetchPolicy) {
            case 0:
                return PARALLEL;
            case 1:
                return SERIAL;
            default:
                return null;
        }
    }
}
