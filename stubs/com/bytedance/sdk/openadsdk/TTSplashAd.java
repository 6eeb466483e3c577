/*
 * Stand-in for the ad SDK, which is not served: a loaded splash ad. Its view is the
 * placeholder; once the view has been put in a container it is reported shown, and one second
 * after loading the splash ends by itself with onAdTimeOver.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class TTSplashAd {
    private static final long SHOW_TIME_MS = 1000;

    private final View splashView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener interactionListener;
    private TTAppDownloadListener downloadListener;

    TTSplashAd(View splashView) {
        this.splashView = splashView;
        splashView.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, getInteractionType());
            }
        });
    }

    /**
     * Called right after the load was delivered. A view that was never put in a container (or
     * was taken out again) is not shown, so it reports neither show nor time-over.
     */
    void startCountdown() {
        handler.post(() -> {
            if (splashView.getParent() != null && interactionListener != null) {
                interactionListener.onAdShow(splashView, getInteractionType());
            }
        });
        handler.postDelayed(() -> {
            if (splashView.getParent() != null && interactionListener != null) {
                interactionListener.onAdTimeOver();
            }
        }, SHOW_TIME_MS);
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return PlaceholderAdView.INTERACTION_TYPE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /** Kept only: the placeholder never downloads anything. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        /**
         * This stub never calls onAdSkip, since its view has no skip button; the SDK's splash view
         * has one and reports its use here.
         */
        void onAdSkip();

        void onAdTimeOver();
    }
}
