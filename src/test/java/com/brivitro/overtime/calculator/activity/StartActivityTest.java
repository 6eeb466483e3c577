/*
 * Follows the first start through StartActivity's privacy dialog. Each clickable link in the
 * dialog's message starts a screen with a TYPE extra: 0 for the privacy-policy link and 1 for the
 * other. Agreeing closes the dialog, finishes the activity and starts LauncherActivity, which
 * LauncherActivityTest.launch then runs to MainActivity. The agreement is kept, so a later start
 * finishes at once with no dialog, while declining starts nothing and asks again.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void tearDown() {
        LauncherActivityTest.resetAdConfig();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void agreeingLeadsThroughTheSplashToThreeTabsAndLaterStartsSkipTheDialog() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.privacyMessage);
        Spanned text = (Spanned) message.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(message);
            String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // The link's own text decides the expected TYPE, and next() takes the intent that link
            // started so none pile up.
            assertEquals(title.equals("《隐私政策》") ? 0 : 1, next().getIntExtra("TYPE", -1));
        }

        dialog.findViewById(R.id.privacyAgree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        // The backend is needed only for the launcher run, so it starts here and stops in the
        // finally.
        BackendServer server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        try {
            LauncherActivityTest.launch(next());
        } finally {
            server.stop();
            System.clearProperty("backend.url");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QMUITabSegment tabs = main.findViewById(R.id.tabSegment);
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的", tabs.getTab(2).getText().toString());

        assertTrue(Robolectric.buildActivity(StartActivity.class).setup().get().isFinishing());
        // The latest dialog is still the first one, so the second start showed none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void decliningClosesWithoutGoingOnAndAsksAgainNextTime() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacyDisagree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        assertNull(next());

        // No backend runs here; the second start only shows the dialog again.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next());
    }
}
