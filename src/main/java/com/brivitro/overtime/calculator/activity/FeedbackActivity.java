/*
 * Shows a feedback screen with a titled top bar. Its back button closes the screen, and its commit
 * button shows a thank-you toast and then closes it. Nothing typed on the screen is read by the
 * shown code.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    /**
     * Created lazily by findCachedView; maps view ids to the views found for them.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).setTitle("给点建议");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((TextView) findCachedView(ViewIds.bt_commit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The toast is shown before finish, and it stays visible after the activity closes
                // because it is tied to the window system rather than the activity's views.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Memoizes findViewById per id in viewCache. A null result is stored, but it is looked up
     * again on the next call because get returns null.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
