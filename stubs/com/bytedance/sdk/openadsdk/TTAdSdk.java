/*
 * Stand-in for the ad SDK, which is not served: it lets the app's ad code run with no network.
 * Init always succeeds and every load answers with a local placeholder ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static TTAdManager adManager;
    private static boolean initSuccess;

    private TTAdSdk() {
    }

    /**
     * Creates the ad manager at once and reports success later, posted on the main thread, so
     * the caller returns from init before its callback runs.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        adManager = new TTAdManager();
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = true;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Null until init has been called. */
    public static TTAdManager getAdManager() {
        return adManager;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
