/*
 * Carries the Context and User-Agent for one request, and keeps a process-wide map from host to
 * the latest device ID that host sent.
 */
package com.cyreno.mwx2.internal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestData {

    // The latest X-MWX-DEVICE-ID that each host sent.
    static final Map<String, String> mwxIDs = new ConcurrentHashMap<>();

    private Context context;
    private String userAgent;

    public RequestData(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * A later ID for the same host replaces the earlier one; ConcurrentHashMap throws
     * NullPointerException for a null host or id.
     */
    public static void storeMWXID(String host, String id) {
        mwxIDs.put(host, id);
    }
}
