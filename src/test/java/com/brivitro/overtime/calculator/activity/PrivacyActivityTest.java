/*
 * Starts PrivacyActivity through its companion start with type 1, then builds the captured intent
 * under Robolectric against a local BackendServer. The content view starts empty and is filled
 * once the backend answers. The test therefore polls up to 50 times at 50 ms, idling the main
 * looper each round, before checking the text.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("backend.url");
    }

    @Test
    public void showsTheUserAgreementThatTheBackendAnswers() throws Exception {
        // Type 1 is the TYPE that StartActivity's other link, not the privacy-policy one, sends.
        PrivacyActivity.Companion.start(RuntimeEnvironment.getApplication(), 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
        TextView content = activity.findViewById(R.id.content);
        for (int i = 0; i < 50 && content.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(content.getText().toString().contains("用户协议"));
    }
}
