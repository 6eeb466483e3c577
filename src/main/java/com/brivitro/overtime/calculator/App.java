/*
 * Keeps a static reference to the running application and, at process start, installs multidex and
 * then sets up permissions, swipe-back, utilities, the LitePal database, the RxHttp base URL and
 * analytics pre-initialization.
 */
package com.brivitro.overtime.calculator;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.brivitro.overtime.calculator.util.AppUtils;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import rxhttp.wrapper.param.RxHttp;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static App getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate, so classes in secondary dex files are loadable when the
        // libraries below start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XXPermissions.setDebugMode(true);
        QMUISwipeBackActivityManager.init(this);
        AppUtils.init(this);
        LitePal.initialize(this);
        // The base URL comes from a string resource.
        RxHttp.setBaseUrl(getString(R.string.backend_url));
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getString(R.string.channel));
    }
}
