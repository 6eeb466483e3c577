/*
 * Stand-in for the ad SDK, which is not served: a loaded full-screen video ad. There is no
 * video; showing it reports show, video complete and close, in that order, each posted on the
 * main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TTFullScreenVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener interactionListener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * The activity goes unused here, and skips or bar clicks are never reported, whereas the SDK
     * shows the ad over this activity.
     */
    public void showFullScreenVideoAd(Activity activity) {
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        });
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onVideoComplete();
            }
        });
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdClose();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
