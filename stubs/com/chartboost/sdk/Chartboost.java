// Stand-in for com.chartboost.sdk.Chartboost (Chartboost ad SDK), which no registry serves:
// an interstitial is available once cached and used up when shown; nothing is drawn.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> cached = new HashSet<>();

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * Always false here; Chartboost returns true when back closes its ad.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static synchronized void cacheInterstitial(String location) {
        cached.add(location);
    }

    public static synchronized boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    /**
     * Only logs and uncaches here, where Chartboost displays the ad.
     */
    public static synchronized void showInterstitial(String location) {
        if (cached.remove(location)) {
            Log.i("Chartboost", "interstitial shown at " + location);
        }
    }
}
