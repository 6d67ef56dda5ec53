package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker: send() merges the
 * tracker's own fields (screen name "&cd", app version "&av") into the hit and keeps it in memory,
 * unless the app has opted out; nothing reaches the network.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final int configResId;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void setAppVersion(String version) {
        fields.put("&av", version);
    }

    public synchronized void send(Map<String, String> params) {
        if (analytics.isAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(hit);
    }
}
