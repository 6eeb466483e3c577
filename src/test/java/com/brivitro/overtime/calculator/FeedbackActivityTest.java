/*
 * Checks that the feedback screen opens with its top bar titled "给点建议". It also checks that
 * pressing commit shows the thank-you toast and finishes the activity. Views are looked up through
 * findCachedView with ViewIds ids, so the test depends on those ids matching the screen's layout.
 */
package com.brivitro.overtime.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivitro.overtime.calculator.activity.FeedbackActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void opensThroughBaseActivityAndCommitThanksAndCloses() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBarLayoutId);
        assertEquals("给点建议", topBar.getTopBar().getTitle().toString());

        ((TextView) activity.findCachedView(ViewIds.bt_commit)).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
