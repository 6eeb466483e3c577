/*
 * Runs the splash screen: it fetches remote configuration, writes the derived ad settings into
 * static fields of AdConfig and AdBaseActivity, then either shows a splash ad or goes straight to
 * MainActivity. initViews picks one of two config requests, and both end in continueLaunch.
 * continueLaunch calls initAdSdk after a one-second delay, and initAdSdk either opens MainActivity
 * or starts the ad SDK and loads the splash ad. AdConfig.isVip is the shared switch: when it is
 * true at initAdSdk time, no ad SDK is started. Ad errors, timeouts, skips and the end of the ad
 * each lead to goToMain.
 */
package com.brivitro.overtime.calculator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;
import com.brivitro.overtime.calculator.ad.ScreenUtils;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.manager.AppBootstrap;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DefaultObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动闪屏页
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Bound through LauncherActivity_ViewBinding with an optional lookup, so it may be null; the
     * splash callbacks and onDestroy check for that.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;
    /**
     * Counts config requests and is shared by both loaders. Starting at 1, the first two failures
     * each bump it and retry, and the third failure (count 3) gives up and calls continueLaunch,
     * so at most three requests are made.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks for an ad four fifths of the screen height instead of the full
     * height.
     */
    private boolean shrinkSplashAd = false;
    /** Holds the delayed SDK start; whatever it still holds is dropped when the screen goes. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        //判断调到launcher的activity还存不存在了，如果存在，直接结束掉当前的activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Resets the shared ad counters so counting starts from zero on this launch.
        AdConfig.interstitialCount = 0;
        AdConfig.loadCount = 0;
        AppBootstrap.init();

        UserManager.getInstance().refreshUser();

        // Without usable ad ids (app id "1" or an empty reward code id), the package-keyed request
        // fetches them first. Otherwise the stored app id is the key and only the switches and
        // limits are refreshed.
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getRewardCodeId())) {
            loadAppConfig();
        } else {
            loadAdConfig();
        }
    }

    /**
     * Opens MainActivity and finishes this screen so Back does not return to the splash; finish is
     * overridden to drop the exit animation.
     */
    private void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        // RxLife ties the request to this activity, so the observer is not called after the
        // activity is gone.
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));
        observable.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                if (retryCount > 2) {
                    continueLaunch();
                } else {
                    retryCount++;
                    loadAdConfig();
                }
            }

            @Override
            public void onNext(AdConfigModel model) {

                int code = model.getCode();
                if (code == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> data = model.getObj();
                    if (data != null) {
                        String status = data.get("status");
                        // Status "0" together with a channel entry equal to "1.2" turns ads off
                        // outright.
                        if ("0".equals(status) && "1.2".equalsIgnoreCase(data.get(getString(R.string.channel)))) {
                            AdConfig.isVip = true;
                        } else {
                            String channel = getString(R.string.channel);
                            // Parsed as (closeAd == -1 || channel is neither of the two names) ?
                            // (channel entry equals "1.2") : (closeAd == 1). For example, closeAd
                            // 0 on one of the two named channels gives isVip false, while on any
                            // other channel isVip depends only on the channel entry.
                            AdConfig.isVip = model.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel) ? "1.2".equalsIgnoreCase(data.get(getString(R.string.channel))) : model.getCloseAd() == 1;
                        }
                        // These are optional numeric limits; a missing, empty or non-numeric value
                        // leaves the previous AdConfig limit unchanged.
                        String meizu = data.get("meizu");
                        if (!TextUtils.isEmpty(meizu)) {
                            try {
                                AdConfig.maxInterstitialCount = Integer.parseInt(meizu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        String baidu = data.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdConfig.maxLoadCount = Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // The server's vacation value picks the ad gap. Status "0" forces 120000
                        // ms and download type 0; otherwise type 0 gives 120000 ms, type 1 gives
                        // 60000 ms, type 2 gives 30000 ms, and any other type leaves adIntervalMs
                        // as it was.
                        AdConfig.downloadType = model.getVacation();
                        if (("0".equals(status))) {
                            AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
                            AdConfig.downloadType = 0;
                        } else {
                            if (AdConfig.downloadType == 0) {
                                AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
                            } else {
                                if (AdConfig.downloadType == 1) {
                                    AdBaseActivity.adIntervalMs = 60 * 1000L;
                                } else if (AdConfig.downloadType == 2) {
                                    AdBaseActivity.adIntervalMs = 30 * 1000L;
                                }
                            }
                        }
                    } else {
                        // Without a data map, or with a failing code, only closeAd decides: 1
                        // turns ads off, and anything else keeps them on.
                        AdConfig.isVip = model.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.isVip = model.getCloseAd() == 1;
                }
                // Every delivered response leads on to continueLaunch, whatever its code.
                continueLaunch();
            }
        });
    }

    /**
     * Analytics start only for users with ads on, because initAdSdk calls this just in that
     * branch.
     */
    private void initUmengSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdk() {
        if (!AdConfig.isVip) {
            initUmengSdk();
            Log.i("广告TAG", "开始初始化");
            // An SDK that was already initialized is reused, so the splash load starts at once.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdSdkHolder.initSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // An SDK start failure is treated as ads off for the session, so
                        // MainActivity also skips its banner and interstitial.
                        AdConfig.isVip = true;
                        goToMain();
                    }

                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }
                });
            }
        } else {
            goToMain();
        }
    }

    private void loadSplashAd() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // Size goes out twice: in dp for template ads and in px for the native image. For example,
        // a 2340 px tall screen with shrinking on asks for a 1872 px image and four fifths of the
        // dp height.
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        int imageAcceptedWidth = ScreenUtils.getScreenWidth(this);
        //个性化模板广告需要传入期望广告view的宽、高，单位dp
        int imageAcceptedHeight = ScreenUtils.getScreenHeight(this);
        float expressViewHeight = ScreenUtils.px2dp(this, imageAcceptedHeight);
        if (shrinkSplashAd) {
            expressViewHeight = expressViewHeight * 4.0f / 5.0f;
            imageAcceptedHeight = (int) (imageAcceptedHeight * 4 / 5F);
        }

        TTAdManager adManager = AdSdkHolder.getAdManager();
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = adManager.createAdNative(this);
        // Download type 2 maps to SDK download type 0, and every other type maps to 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getRewardCodeId())
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                //设置拉取原生图片的大小，单位px
                .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();

        //请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // Both a load error and the 3000 ms timeout given as the last argument skip the ad and
            // open MainActivity.
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                goToMain();
            }

            @Override
            public void onTimeout() {
                goToMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The view is attached only while the activity is not finishing and the container
                // exists; otherwise the user goes on without the ad.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {

                    // Clearing first keeps at most one splash view in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    // With ads switched off, both the shown view and its container are made
                    // unclickable and disabled.
                    if (AdConfig.isVip) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }

                } else {
                    goToMain();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMain();
                    }
                });
                if (ad.getInteractionType() == 4) {
                    //如果是下载类型的广告，可以设置下载回调监听
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean active = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!active) {
                                active = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * Uses the package name as the key and takes the ad ids from fixed map keys, so it can run
     * before any app id is stored. Apart from the extra status check on isVip, the rules match
     * loadAdConfig.
     */
    private void loadAppConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.brivitro.overtime.calculator");
        ObservableLife<AdConfigModel> observable = request.asClass(AdConfigModel.class).to(RxLife.to(this));
        observable.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                if (retryCount > 2) {
                    continueLaunch();
                } else {
                    retryCount++;
                    loadAppConfig();
                }
            }

            @Override
            public void onNext(AdConfigModel model) {
                int code = model.getCode();
                if (code == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> data = model.getObj();
                    if (data != null) {

                        // If the reward code id ends up empty here, continueLaunch switches ads
                        // off.
                        AdConfig.setAppId(data.get("appName"));
                        AdConfig.setRewardCodeId(data.get("huawei"));
                        AdConfig.setFullScreenVideoCodeId(data.get("vivo"));
                        AdConfig.setInterstitialCodeId(data.get("xiaomi"));
                        AdConfig.setBannerCodeId(data.get("oppo"));
                        String channel = getString(R.string.channel);
                        AdConfig.isVip = model.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel) ? "1.2".equalsIgnoreCase(data.get(getString(R.string.channel))) : model.getCloseAd() == 1;

                        AdConfig.downloadType = model.getVacation();

                        if (("0".equals(data.get("status")))) {
                            AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
                            AdConfig.downloadType = 0;
                        } else {
                            if (AdConfig.downloadType == 0) {
                                AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
                            } else {
                                if (AdConfig.downloadType == 1) {
                                    AdBaseActivity.adIntervalMs = 60 * 1000L;
                                } else if (AdConfig.downloadType == 2) {
                                    AdBaseActivity.adIntervalMs = 30 * 1000L;
                                }
                            }
                        }

                        String meizu = data.get("meizu");
                        if (!TextUtils.isEmpty(meizu)) {
                            try {
                                AdConfig.maxInterstitialCount = Integer.parseInt(meizu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        String baidu = data.get("baidu");
                        if (!TextUtils.isEmpty(baidu)) {
                            try {
                                AdConfig.maxLoadCount = Integer.parseInt(baidu);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        AdConfig.isVip = model.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.isVip = model.getCloseAd() == 1;
                }
                continueLaunch();
            }
        });
    }

    /**
     * Both loaders end here, on success or after the last retry. With no reward code id there is
     * nothing to load, so ads are switched off and initAdSdk goes straight to MainActivity after
     * the delay.
     */
    private void continueLaunch() {
        if (TextUtils.isEmpty(AdConfig.getRewardCodeId())) {
            AdConfig.isVip = true;
        }
        handler.postDelayed(this::initAdSdk, 1000);
    }

    /**
     * Dropping the exit animation applies to every finish, including the early one in initViews
     * and the one in goToMain.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The ad view is detached from this activity before teardown. Clearing the handler stops a
        // pending initAdSdk from opening MainActivity after the screen is gone.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
