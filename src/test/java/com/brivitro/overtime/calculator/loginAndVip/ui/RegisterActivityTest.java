/*
 * Drives RegisterActivity under Robolectric. open launches it the way the app does, through
 * RegisterActivity.launch, and builds the screen from the intent that launch started. fill types
 * the three fields, brings the agreement tick to the wanted state and presses register. The tests
 * cover registering from the MineFragment tab, a name the backend refuses, the local form checks
 * in order, WeChat sign-in without WeChat and the purchase path to VipActivity. One test registers
 * the test object itself on EventBus to record which thread delivers UserEvent.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.fragment.MineFragment;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTestBase {
    /**
     * Set by onUserEvent. It stays null unless a UserEvent is delivered while this instance is
     * registered on the default EventBus.
     */
    private Thread eventThread;

    @Subscribe
    public void onUserEvent(UserEvent event) {
        eventThread = Thread.currentThread();
    }

    private RegisterActivity open(boolean isBuy) {
        Application app = RuntimeEnvironment.getApplication();
        // launch is given the Application rather than an activity, so the intent it starts is read
        // from the application's shadow.
        RegisterActivity.launch(app, isBuy);
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void fill(RegisterActivity activity, String account, String password, String confirm, boolean agree) {
        type(activity, ViewIds.etAccount, account);
        type(activity, ViewIds.etPassword, password);
        type(activity, ViewIds.etPassword1, confirm);
        // fill runs several times on one activity, so the agreement layout is clicked only when
        // the tick's selected state differs from agree. This keeps a tick that is already set from
        // being switched off.
        if (agree != activity.findViewById(ViewIds.agreeCheck).isSelected()) {
            click(activity, ViewIds.tipLayout);
        }
        click(activity, ViewIds.registerBtn);
    }

    @Test
    public void registersFromTheMineTabOnTheMainThreadAndTheTabShowsTheName() throws Exception {
        // MineFragment is hosted in a bare FragmentActivity. The tv_personal click starts
        // RegisterActivity through the application, and that intent is read as the next started
        // activity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        TextView personal = host.get().findViewById(ViewIds.tv_personal);
        personal.performClick();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Registration happens only after setup and is undone in finally, so a failing assertion
        // cannot leave this test object subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            fill(activity, "alice01", "secret1", "secret1", true);
            await(activity::isFinishing);
            assertEquals("alice01", personal.getText().toString());
            // The user kept by UserManager holds the encoded form of the typed password, not the
            // typed text.
            assertEquals(PasswordEncoder.encode("secret1"), UserManager.getInstance().getCurUser().getPassword());
            // The registration answer arrives asynchronously, yet eventThread must be the main
            // looper's thread, so the UserEvent has to be posted on the main thread.
            assertSame(Looper.getMainLooper().getThread(), eventThread);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(this);
            host.destroy();
        }
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        // The name is taken first with another password. BackendServer.register answers code 1
        // with its own msg 用户名已存在, but the dialog is expected to show 账号已存在, so the activity is
        // expected to map that code to its own text.
        registerOnBackend("alice01", "other12");
        RegisterActivity activity = open(false);
        fill(activity, "alice01", "secret1", "secret1", true);
        await(() -> dialogText().contains("账号已存在"));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formChecksEachFieldInOrder() {
        RegisterActivity activity = open(false);
        // Each row holds the account, password, confirmation and expected tip. Every row is valid
        // up to the check it targets, so only that check can fail. For example, the 5-character
        // alice fails the account length before the passwords are read, and abc12 fails because
        // six characters is the minimum.
        String[][] cases = {
                {"", "secret1", "secret1", "请输入账号"},
                {"alice", "secret1", "secret1", "账号的长度不能少于6个字符"},
                {"alice01", "", "", "请输入密码"},
                {"alice01", "abc12", "abc12", "密码的长度不能少于6个字符"},
                {"alice01", "secret1", "secret2", "密码不一致"},
        };
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2], true);
            assertTrue(c[3], dialogText().contains(c[3]));
        }
        // All fields are valid and the tick is off, so the missing agreement is the only thing
        // left to report.
        fill(activity, "alice01", "secret1", "secret1", false);
        assertTrue(dialogText().contains("请阅读并勾选用户协议"));
        // None of the attempts got past the form, so UserManager holds no user.
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void wechatSignInWithoutWechatReportsFailure() {
        RegisterActivity activity = open(false);
        // The tick is set before the WeChat button is pressed. The failure is asserted without
        // await, so it has to be shown on the same pass when WeChat is not available.
        click(activity, ViewIds.tipLayout);
        click(activity, ViewIds.wechatLoginBtn);
        assertTrue(dialogText().contains("登录失败"));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void fromPurchasePasswordLoginKeepsIsBuyAndNonMemberGetsVipScreen() throws Exception {
        RegisterActivity activity = open(true);
        // The 密码登录 entry is found by its text inside the top bar. The LoginActivity intent it
        // starts must pass isBuy on.
        findByText(activity.findViewById(ViewIds.topBarLayoutId), "密码登录").performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isBuy", false));

        fill(activity, "alice01", "secret1", "secret1", true);
        // Registering from a purchase ends like a purchase-started login: the new account has
        // isVip 0, so VipActivity opens next.
        await(activity::isFinishing);
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
