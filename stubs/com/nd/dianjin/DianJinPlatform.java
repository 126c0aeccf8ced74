// Stand-in for the DianJin offer-wall SDK (an ad service that can't be had here): only the
// members that the game calls. It never reports an activation by itself, so no award comes
// from it; showOfferWall only logs that it was reached.
package com.nd.dianjin;

import android.app.Activity;
import android.util.Log;

import com.nd.dianjin.listener.AppActivatedListener;

public final class DianJinPlatform {
    public enum Oriention { PORTRAIT }

    public enum OfferWallStyle { BROWN }

    private static final String TAG = "DianJinPlatform";
    private static AppActivatedListener listener = null;

    private DianJinPlatform() {
    }

    public static void initialize(Activity activity, int appId, String appKey) {
        Log.i(TAG, "initialize " + appId);
    }

    public static void setAppActivatedListener(AppActivatedListener appActivatedListener) {
        listener = appActivatedListener;
    }

    public static void destroy() {
        listener = null;
    }

    public static void showOfferWall(Activity activity, Oriention oriention, OfferWallStyle style) {
        Log.i(TAG, "showOfferWall " + oriention + " " + style + " (no offers here)");
    }
}
