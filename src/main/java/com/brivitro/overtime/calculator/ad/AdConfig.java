/*
 * Holds process-wide static ad settings that AdManager, AdSdkHolder and the base pages read on
 * each call, so a change applies to the next request. Set the app ID before AdSdkHolder.initSdk
 * and the slot IDs before a load, because each is read only when a config or AdSlot is built.
 */
package com.brivitro.overtime.calculator.ad;

public class AdConfig {
    /**
     * AdManager maps 2 to SDK download type 0 and every other value to 1. The page helpers also
     * treat 0 as a reason to skip interstitials.
     */
    public static int downloadType = 0;
    private static String appId = "YOUR_APP_ID";
    private static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    private static String fullScreenVideoCodeId = "YOUR_FULL_SCREEN_VIDEO_CODE_ID";
    private static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";
    public static boolean adEnabled = true;
    public static boolean isVip = false;

    public static int maxInterstitialCount = 8;
    public static int interstitialCount = 0;

    public static int maxLoadCount = 8;
    /**
     * Cycles from 0 up to maxLoadCount inside AdManager.showInterstitialAd, and only the value 0
     * lets an interstitial load.
     */
    public static int loadCount = 0;

    public static String getAppId() {
        return appId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static String getRewardCodeId() {
        return rewardCodeId;
    }

    public static String getFullScreenVideoCodeId() {
        return fullScreenVideoCodeId;
    }

    public static void setAppId(String appId) {
        AdConfig.appId = appId;
    }


    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    public static void setInterstitialCodeId(String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    public static void setRewardCodeId(String rewardCodeId) {
        AdConfig.rewardCodeId = rewardCodeId;
    }

    public static void setFullScreenVideoCodeId(String fullScreenVideoCodeId) {
        AdConfig.fullScreenVideoCodeId = fullScreenVideoCodeId;
    }
}
