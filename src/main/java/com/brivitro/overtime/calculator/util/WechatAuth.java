/*
 * Holds a single instance, built by init with the application context, that registers the app id
 * with WeChat and keeps at most one pending AuthCallback. login stores the callback before sending
 * the request. WXEntryActivity passes WeChat's reply through handleIntent to onResp, which takes
 * the callback, clears it and reports success with the code, a cancel or a failure. getInstance
 * returns null until init has run.
 */
package com.brivitro.overtime.calculator.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK: login asks the WeChat app for an authorization
 * code, which WeChat hands back through wxapi.WXEntryActivity. With no WeChat app on the device,
 * or when the request cannot be sent, login reports failure at once.
 */
public final class WechatAuth implements IWXAPIEventHandler {
    private static WechatAuth instance;
    private final IWXAPI api;
    private AuthCallback callback;

    public interface AuthCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }

    private WechatAuth(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        // The application context keeps the long-lived instance from holding on to an activity.
        instance = new WechatAuth(context.getApplicationContext(), appId);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    public void login(AuthCallback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // Stored before sendReq so that a later reply finds it; a new login replaces any earlier
        // pending callback.
        this.callback = callback;
        if (!api.sendReq(req)) {
            // Cleared so that a stray later reply cannot reach a callback already told of failure.
            this.callback = null;
            callback.onFailure();
        }
    }

    /** Passes the intent WeChat opened WXEntryActivity with to onResp. */
    public boolean handleIntent(Intent intent) {
        return api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AuthCallback pending = callback;
        if (pending == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        // Cleared before calling out, so each login gets one answer and a duplicate reply is
        // ignored.
        callback = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            pending.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            pending.onCancel();
        } else {
            pending.onFailure();
        }
    }
}
