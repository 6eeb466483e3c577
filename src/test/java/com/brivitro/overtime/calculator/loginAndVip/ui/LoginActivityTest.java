/*
 * Drives LoginActivity under Robolectric against the BackendServer kept in the base class's server
 * field. logIn builds the activity with the isBuy extra, types the account and password, clicks
 * the agreement layout and presses login. Each test then awaits the asynchronous answer before it
 * checks the result code, the user held by UserManager, the next started activity or the dialog
 * text. UserActivityTest also signs in through logIn, so its order of typing, agreeing and
 * clicking must suit both classes.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

    /**
     * Package-private and static so other test classes can sign in with it. It returns as soon as
     * login is pressed, before the backend answers, so every caller has to await the outcome
     * itself.
     */
    static LoginActivity logIn(boolean isBuy, String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isBuy", isBuy);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(activity, ViewIds.et_account, account);
        type(activity, ViewIds.et_password, password);
        click(activity, ViewIds.agreeLayout);
        click(activity, ViewIds.loginButton);
        return activity;
    }

    @Test
    public void logsInTheStoredAccount() throws Exception {
        registerOnBackend("alice01", "secret1");
        LoginActivity activity = logIn(false, "alice01", "secret1");
        // A successful login finishes with RESULT_OK and, with isBuy false, starts no other
        // screen, which the last assertion checks.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("alice01", UserManager.getInstance().getCurUser().getUsername());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() throws Exception {
        registerOnBackend("alice01", "secret1");
        LoginActivity activity = logIn(false, "alice01", "secret2");
        // The expected text is the msg that BackendServer.login returns on a wrong password, so
        // this checks that the backend's message reaches the dialog unchanged.
        await(() -> dialogText().contains("用户名或密码错误"));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachTipAndLoadingDialogIsClosedInItsTurn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With empty fields the press only shows a tip dialog. Idling the main looper for 500 ms
        // between presses runs whatever the activity posted in that window, so the first tip must
        // be closed while the latest still shows.
        click(activity, ViewIds.loginButton);
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(activity, ViewIds.loginButton);
        Dialog second = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // Login pressed twice before the answer: no loading dialog is left up.
        registerOnBackend("alice01", "secret1");
        // logIn has already pressed login once, and this second press comes before the backend
        // answers, so two requests are in flight when the wrong-password reply arrives.
        click(logIn(false, "alice01", "secret2"), ViewIds.loginButton);
        await(() -> dialogText().contains("用户名或密码错误"));
        assertNoDialogShows("正在登录...");
    }

    @Test
    public void unreachableBackendEndsInTheErrorPath() throws Exception {
        // With the server stopped the request fails at the connection, so there is no answer to
        // parse and the activity has to report 登录失败 on its error path.
        server.stop();
        LoginActivity activity = logIn(false, "alice01", "secret1");
        await(() -> dialogText().contains("登录失败"));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fromPurchaseANonMemberGetsTheVipScreen() throws Exception {
        registerOnBackend("alice01", "secret1");
        LoginActivity activity = logIn(true, "alice01", "secret1");
        await(activity::isFinishing);
        // With isBuy true the activity finishes and opens VipActivity next. The account was just
        // registered, and BackendServer.register gives a new user isVip 0.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
