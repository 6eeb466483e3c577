/*
 * Reads the current display metrics for ad sizing. px2dp divides pixels by density, so 1080 px at
 * density 3.0 gives 360 dp.
 */
package com.brivitro.overtime.calculator.ad;

import android.content.Context;

/**
 * Screen sizes for ad slots, in pixels or dp.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dp(context, getScreenWidth(context));
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
