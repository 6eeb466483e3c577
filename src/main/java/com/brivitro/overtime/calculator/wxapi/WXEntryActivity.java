/*
 * Receives WeChat's callback intent, passes it to the WechatAuth singleton when one exists, and
 * finishes within the same onCreate.
 */
package com.brivitro.overtime.calculator.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brivitro.overtime.calculator.util.WechatAuth;

/**
 * WeChat opens this screen with its answer to a sign-in request; WechatAuth passes it on.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WechatAuth.getInstance() != null) {
            WechatAuth.getInstance().handleIntent(getIntent());
        }
        finish();
    }
}
