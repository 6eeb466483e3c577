/*
 * Part of the stand-in for the ad SDK, which is not served: builds the view every placeholder
 * ad shows, the word 广告 on a solid grey background.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class PlaceholderAdView {
    /** Interaction type of every placeholder ad: a click leads nowhere and nothing downloads. */
    static final int INTERACTION_TYPE = 0;

    private PlaceholderAdView() {
    }

    static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextSize(18);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.GRAY);
        return view;
    }
}
