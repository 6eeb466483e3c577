/*
 * Opens the about screen and checks the top bar title, the version text and the customer-service
 * line built from AppBootstrap.customerServiceQq. It then presses the top bar's back item and
 * expects the activity to finish.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.manager.AppBootstrap;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersionAndServiceQqAndGoesBack() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBarLayoutId);
        assertEquals("关于我们", topBar.getTopBar().getTitle().toString());
        // The version is fixed here, so a new app version must be matched in this assertion.
        assertEquals("V1.2", ((TextView) activity.findCachedView(ViewIds.tvAppVersionId)).getText().toString());
        assertEquals("客服QQ: " + AppBootstrap.customerServiceQq,
                ((TextView) activity.findCachedView(ViewIds.tvCustomerServiceId)).getText().toString());

        // The back item is found by QMUI's own id inside the top bar, not through ViewIds.
        topBar.getTopBar().findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
