/*
 * Wraps the ad SDK in a lazily created singleton that loads and shows full-screen video,
 * interstitial and banner ads for the activity last passed to withActivity. Results reach pages
 * only through EventBus. AdCloseEvent follows a full-screen ad that closes, fails to load or is
 * not needed. AdDialogCloseEvent follows an interstitial that is not shown. After each played
 * video a replacement is preloaded into fullScreenVideoAd, so the next request can play it without
 * waiting. AdSdkHolder.initSdk must run before getInstance, since the constructor fetches the SDK
 * manager from it.
 */
package com.brivitro.overtime.calculator.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipAdDialog;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipAdDialogListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;

    /**
     * Target of every show call. Because the singleton keeps it, callers set it through
     * withActivity right before each request, and the latest caller wins.
     */
    private Activity activity;

    private TTAdNative adNative;
    //全屏视频广告加载后临时保存，下次展示时直接使用
    private TTFullScreenVideoAd fullScreenVideoAd;

    private AdManager() {
        // Throws, through AdSdkHolder.getAdManager, if the SDK has not been initialised.
        adNative = AdSdkHolder.getAdManager().createAdNative(App.getContext());
    }

    private void sendAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void sendAdDialogCloseEvent() {
        EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkHolder.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }


    /**
     * 根据参数决定加载完成立马展示还是只缓存加载，后续再展示
     * 关闭后预加载下一个全屏广告
     *
     * @param showWhenLoaded true 加载立马展示；false 只加载，保存到fullScreenVideoAd中
     **/
    public void loadFullScreenVideoAd(boolean showWhenLoaded) {
        // downloadType 2 maps to SDK type 0 and anything else to 1; every slot in this class uses
        // the same mapping.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenVideoCodeId())
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();
        //请求全屏视频广告
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG","全屏视频广告，" + code + " : " + message);
                // Only a load meant for display posts AdCloseEvent, so the waiting page continues
                // even though nothing played. A failed preload stays silent.
                if (showWhenLoaded){
                    sendAdCloseEvent();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Preload path: the ad is stored without a listener, and showFullScreenVideoAd
                // attaches one just before playing it.
                if (!showWhenLoaded) {
                    fullScreenVideoAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            sendAdCloseEvent();
                            // 重新加载一条全屏视频
                            loadFullScreenVideoAd(false);

                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }
                    });

                    //在获取到广告后展示
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    private void showFullScreenVideoAd() {
        // Plays the preloaded ad if there is one. Otherwise it loads one and plays it when it
        // arrives, so the page waits longer for the ad to appear.
        if (fullScreenVideoAd == null) {
            loadFullScreenVideoAd(true);
        } else {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // Cleared before the event and the new preload so the played ad is not reused.
                    // The preload refills the field once it loads.
                    fullScreenVideoAd = null;
                    sendAdCloseEvent();
                    // 重新加载一条全屏视频
                    loadFullScreenVideoAd(false);
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }
            });
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * 立即展示插屏广告
     **/
    public void showInterstitialAd() {

        int type = AdConfig.downloadType == 2 ? 0 : 1;

        // Every skip path posts AdDialogCloseEvent so the waiting page gets onAdSkipped. This
        // listener posts it only when the load fails, as no ad shows then either.
        if (adNative == null || !AdConfig.adEnabled || AdConfig.isVip) {
            sendAdDialogCloseEvent();
            return;
        }
        // Only one call per cycle loads an ad. With maxLoadCount 8, call 1 sees 0, sets 1 and
        // loads. Calls 2 to 8 raise it to 8 and skip. Call 9 raises it to 9, which resets it to 0,
        // and also skips. Call 10 loads again, so there is one load per nine calls.
        if (AdConfig.loadCount == 0) {
            AdConfig.loadCount++;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getInterstitialCodeId())
                    .setDownloadType(type)
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();
            // The interstitial slot is requested through the full-screen video loader, and a
            // loaded ad is shown at once on the current activity.
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                    sendAdDialogCloseEvent();
                }
                @Override
                public void onFullScreenVideoCached() {

                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    ad.showFullScreenVideoAd(activity);
                }
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

                }
            });
        } else {
            AdConfig.loadCount++;
            if (AdConfig.loadCount == AdConfig.maxLoadCount + 1) {
                AdConfig.loadCount = 0;
            }
            sendAdDialogCloseEvent();
        }

    }

    public AdManager withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 展示Banner广告
     *
     * @param container 广告容器（FrameLayout），用于将广告加载到对应的位置
     **/
    public void showBannerAd(ViewGroup container) {
        // Banner loading posts no event. Disabled ads, VIP mode, load errors and render failures
        // all leave the container unchanged.
        if (!AdConfig.adEnabled || AdConfig.isVip) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()

                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .setAdCount(3) //请求广告数量为3条
                .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size,单位dp
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Three ads are requested but only the first is used. A null first entry ends the
                // callback without rendering.
                if (ads.get(0) == null) {
                    return;
                }

                //请求广告成功后，给广告设置一些交互后的回调等操作
                TTNativeExpressAd ad = ads.get(0);
                //设置广告轮播，每隔15s轮换一次
                ad.setSlideIntervalTime(15 * 1000);
                //设置广告的渲染监听,只有调用了render方法才会触发渲染
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    //广告渲染成功后加入容器
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Replaces the container's contents, so a repeated showBannerAd swaps the
                        // banner instead of stacking views. With a null container the rendered
                        // view is dropped.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }

                    }

                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    //广告渲染失败
                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }
                });
                //获取到该广告的负反馈信息
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // The custom dialog is attached only when the SDK offers at least one filter word.
                // Picking any option empties the container, whichever word was chosen.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null
                        && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setFilterSelectListener(filterWord -> {
                        container.removeAllViews();
                    });
                    /**
                     * 设置自定义的Dislike弹窗，选择负反馈后移除广告
                     */
                    ad.setDislikeDialog(dislikeDialog);
                }
                //调用render后才开始渲染广告
                ad.render();
            }
        });
    }

    /**
     * There are three outcomes. With ads on and no VIP mode, the VIP/ad dialog either posts
     * AdCloseEvent or plays a full-screen ad. In VIP mode with goLogin set, the user goes to
     * registration or the VIP page and no event is posted. In every other case AdCloseEvent is
     * posted at once so the waiting page continues.
     */
    public void showAdOrLogin(boolean goLogin, boolean cancelable) {
        if (AdConfig.adEnabled && !AdConfig.isVip) {
            VipAdDialog.showIfNotVip(activity, new VipAdDialogListener() {
                @Override
                public void onAlreadyVip() {
                    sendAdCloseEvent();

                }

                @Override
                public void onAdWatched() {
                    // The video's close or load failure posts AdCloseEvent later, so the page
                    // callback waits for the ad itself and not for this dialog.
                    showFullScreenVideoAd();
                }
            }, false);
        } else if (goLogin && AdConfig.adEnabled) {
            if (!UserManager.getInstance().isLogin()) {
                RegisterActivity.launch(activity,true);
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
        } else {
            sendAdCloseEvent();
        }
    }

}
