/*
 * Stand-in for the ad SDK, which is not served: a loaded banner (express) ad. Its view is the
 * placeholder with a small × mark that opens the dislike dialog, if one is set. It carries a
 * few filter words so that a dislike dialog has options to list.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TTNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float widthDp;
    private final float heightDp;
    private final FrameLayout expressView;
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener interactionListener;
    private TTDislikeDialogAbstract dislikeDialog;
    /** Kept only: every placeholder looks the same, so there is nothing to rotate to. */
    private int slideIntervalTime;

    /** The size is the slot's accepted size in dp; a height of 0 lets the view wrap its text. */
    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.dislikeInfo = createDislikeInfo();

        expressView = new FrameLayout(context);
        int height = heightDp > 0
                ? Math.round(heightDp * context.getResources().getDisplayMetrics().density)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        expressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        TextView label = PlaceholderAdView.create(context);
        label.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(expressView, PlaceholderAdView.INTERACTION_TYPE);
            }
        });
        expressView.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView closeMark = new TextView(context);
        closeMark.setText("×");
        closeMark.setTextColor(Color.WHITE);
        closeMark.setPadding(16, 0, 16, 0);
        closeMark.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            }
        });
        expressView.addView(closeMark, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    private static DislikeInfo createDislikeInfo() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("内容质量差", new FilterWord("内容低俗"), new FilterWord("内容虚假")));
        words.add(new FilterWord("重复出现"));
        return new DislikeInfo(words, new PersonalizationPrompt());
    }

    public void setSlideIntervalTime(int intervalMs) {
        this.slideIntervalTime = intervalMs;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    /** The dialog is shown when the × mark on the banner is clicked. */
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    /** Reports the render with the placeholder view and the accepted size in dp, then the show. */
    public void render() {
        // onRenderFail is never called here, while the SDK reports a failed render through it; in
        // this stub every render succeeds with the accepted size.
        handler.post(() -> {
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(expressView, widthDp, heightDp);
            }
        });
        // The SDK reports the show once the view is displayed; here it is reported only if the
        // view already has a parent when this post runs, and not at all if it is added to a
        // container later.
        handler.post(() -> {
            if (interactionListener != null && expressView.getParent() != null) {
                interactionListener.onAdShow(expressView, PlaceholderAdView.INTERACTION_TYPE);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
