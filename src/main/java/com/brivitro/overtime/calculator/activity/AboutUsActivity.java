/*
 * Shows the about screen from the activity_about_us layout. initViews titles the top bar, makes
 * its back button act like the system back key, and fills the version, customer-service QQ and
 * service-hours texts. Every view lookup goes through findCachedView, which keeps findViewById
 * results in a lazily created map.
 */
package com.brivitro.overtime.calculator.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.manager.AppBootstrap;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBarLayoutId)).setTitle("关于我们");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBarLayoutId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView) this.findCachedView(ViewIds.tvAppVersionId);
        textView.setText("V1.2");
        textView = (TextView) this.findCachedView(ViewIds.tvCustomerServiceId);
        // The QQ number is read from a static field of AppBootstrap each time the views are set
        // up.
        textView.setText("客服QQ: " + AppBootstrap.customerServiceQq);

        textView = (TextView) this.findCachedView(ViewIds.tvServiceDesId);
        textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * Raw map from boxed view id to the View found for it.
     */
    private HashMap viewCache;

    public View findCachedView(int viewId) {
        HashMap cache = this.viewCache;
        if(cache == null) {
            HashMap viewCache = new HashMap();
            this.viewCache = viewCache;
            cache = viewCache;
        }

        // The int id is autoboxed to an Integer key.
        View views = (View)cache.get(viewId);
        // A stored null also reads as a miss, so an id with no view is looked up again on every
        // call.
        if(views == null) {
            views = this.findViewById(viewId);
            cache.put(viewId, views);
        }

        return views;
    }
}
