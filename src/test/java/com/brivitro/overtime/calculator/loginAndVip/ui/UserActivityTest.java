/*
 * Tests UserActivity and ChangePasswordActivity with a user already signed in. Before each test
 * the @Before method registers alice01 and logs in through LoginActivityTest.logIn, waiting until
 * the login screen finishes so UserManager holds the user. The tests read the profile, change the
 * password and log in with the new one, log out, and delete the account, checking the deletion
 * against the backend.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends AccountTestBase {

    @Before
    public void signIn() throws Exception {
        registerOnBackend("alice01", "secret1");
        LoginActivity login = LoginActivityTest.logIn(false, "alice01", "secret1");
        // Without this wait a test could build UserActivity before the login answer has stored the
        // user.
        await(login::isFinishing);
    }

    @Test
    public void showsProfileAndMembership() {
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        assertEquals("alice01", ((TextView) activity.findViewById(ViewIds.usernameViewId)).getText().toString());
        // A freshly registered account has isVip 0 in BackendServer.register, so the membership
        // line reads 未开通会员.
        assertEquals("未开通会员", ((TextView) activity.findViewById(ViewIds.vipStateViewId)).getText().toString());
        click(activity, ViewIds.continueVipViewId);
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        click(user, ViewIds.changePasswordLayoutId);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        type(activity, ViewIds.et_password, "secret1");
        type(activity, ViewIds.et_password1, "secret2");
        type(activity, ViewIds.et_password2, "secret2");
        click(activity, ViewIds.submitButton);
        await(activity::isFinishing);

        // The local logout comes first, so the following login is decided by the backend. secret2
        // reached the backend only through ChangePasswordActivity, so a successful login proves
        // the change was stored there.
        UserManager.getInstance().logout();
        LoginActivity login = LoginActivityTest.logIn(false, "alice01", "secret2");
        await(login::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void logoutSignsOut() {
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        // Logout is checked right after the click with no await, so it has to complete without
        // waiting on the network.
        click(activity, ViewIds.logoutViewId);
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheAccountAfterConfirmationRemovesIt() throws Exception {
        UserActivity activity = Robolectric.setupActivity(UserActivity.class);
        click(activity, ViewIds.deleteAccountViewId);
        // The 注销 button is found by text in the confirmation dialog's decor view. The deletion
        // itself runs asynchronously, hence the await on finishing.
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销").performClick();
        await(activity::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        // post calls api/dologin directly with the encoded password. BackendServer.login answers
        // code 0 once the user is removed, which shows the account is gone on the server and not
        // only on the device.
        assertTrue(post("api/dologin", "username", "alice01", "pwd", PasswordEncoder.encode("secret1")).contains("\"code\":0"));
    }
}
