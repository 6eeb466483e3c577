/*
 * Hands the Application to utilcode's Utils; init must run before those helpers are used.
 */
package com.brivitro.overtime.calculator.util;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Starts utilcode's Utils, which its ToastUtils, TimeUtils and the like need.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static void init(Application application) {
        Utils.init(application);
    }
}
