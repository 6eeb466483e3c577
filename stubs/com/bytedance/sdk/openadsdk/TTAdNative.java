/*
 * Stand-in for the ad SDK, which is not served: loads ads. Every load answers asynchronously
 * on the main thread with a local placeholder ad; nothing goes over the network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The placeholder is ready at once, so the answer always comes well within timeoutMs and
     * onTimeout is never reported.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs) {
        handler.post(() -> {
            View view = PlaceholderAdView.create(context);
            int height = adSlot.getImageAcceptedHeight() > 0
                    ? adSlot.getImageAcceptedHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            TTSplashAd ad = new TTSplashAd(view);
            listener.onSplashAdLoad(ad);
            ad.startCountdown();
        });
    }

    /** Reports the load, then that the ad is cached (in both callback forms). */
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** Answers with as many placeholder banners as the slot's ad count, at least one. */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        handler.post(() -> {
            int count = Math.max(1, adSlot.getAdCount());
            List<TTNativeExpressAd> ads = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ads.add(new TTNativeExpressAd(context, adSlot.getExpressViewAcceptedWidth(),
                        adSlot.getExpressViewAcceptedHeight()));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
