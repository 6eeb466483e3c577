/*
 * Initialises the ad SDK once per process and hands out its manager. initSdk has to run before
 * getAdManager, which throws otherwise, and AdManager reaches the SDK only through getAdManager.
 */
package com.brivitro.overtime.calculator.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.brivitro.overtime.calculator.App;

public class AdSdkHolder {
    private static boolean initialized;

    private static TTAdConfig buildAdConfig() {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType(4, 1)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset();
        return builder.build();
    }

    private static void initAdSdk(TTAdSdk.InitCallback cb) {
        // The flag is set right after init is called, not in the callback. A second initSdk
        // returns here, and its callback is never passed to the SDK.
        if (initialized) return;
        TTAdSdk.init(App.getContext(), buildAdConfig(), cb);
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void initSdk(TTAdSdk.InitCallback cb) {
        initAdSdk(cb);
    }
}
