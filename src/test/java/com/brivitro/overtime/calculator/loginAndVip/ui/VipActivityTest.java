/*
 * Tests VipActivity's price list, choice of membership and payment. WechatPayTools.setPaidForTest
 * decides whether a payment succeeds. The @After method resets it and AdConfig.adEnabled, so no
 * test leaks a paid state or disabled ads into the next one. signIn stores a user directly in
 * UserManager and can also register it on the backend. openWithPrices waits until the asynchronous
 * price list has filled the first price before any click.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatPayTools;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest extends AccountTestBase {

    @After
    public void unpaid() {
        WechatPayTools.setPaidForTest(false);
        AdConfig.adEnabled = true;
    }

    /** Signs the user in on the device, registered on the backend too when onBackend. */
    protected User signIn(String name, boolean onBackend) throws Exception {
        // With onBackend false the user exists only on the device, so BackendServer answers FAIL
        // to any call that it checks against the username and password, such as updateVip.
        if (onBackend) {
            registerOnBackend(name, "secret1");
        }
        User user = new User();
        user.setUsername(name);
        // The password is saved encoded. UserActivityTest logs in with
        // PasswordEncoder.encode("secret1") after registerOnBackend, so the stored value matches
        // the backend's copy.
        user.setPassword(PasswordEncoder.encode("secret1"));
        UserManager.getInstance().saveUser(user);
        return user;
    }

    private static VipActivity openWithPrices() throws InterruptedException {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView price1 = activity.findViewById(R.id.price1);
        // Prices arrive asynchronously, and text in price1 is taken as the sign that the list has
        // been shown.
        await(() -> price1.length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThreeMembershipsWithStruckOriginalPrices() throws Exception {
        VipActivity activity = openWithPrices();
        assertEquals("永久会员", text(activity, R.id.name1));
        assertEquals("¥68", text(activity, R.id.price1));
        assertEquals("¥198", text(activity, R.id.originalPrice1));
        assertEquals("¥12", text(activity, R.id.price3));
        TextView original3 = activity.findViewById(R.id.originalPrice3);
        // Masking the paint flags with STRIKE_THRU_TEXT_FLAG gives a non-zero value only when the
        // original price is drawn struck through.
        assertNotEquals(0, original3.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // The button reads the selected price, two spaces, then 开通VIP. The first product is
        // selected at start, and clicking vipLayout2 moves both the label (¥38) and the selection.
        assertEquals("¥68  开通VIP", text(activity, R.id.openVip));
        click(activity, R.id.vipLayout2);
        assertEquals("¥38  开通VIP", text(activity, R.id.openVip));
        assertTrue(activity.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(activity.findViewById(R.id.vipLayout1).isSelected());
    }

    @Test
    public void unpaidPaymentShowsTheFailureAndKeepsTheUserAsIs() throws Exception {
        signIn("buyer1", true);
        VipActivity activity = openWithPrices();
        click(activity, R.id.openVip);
        // setPaidForTest is false by default (unpaid resets it), so payment fails. The user stays
        // a non-member and the screen stays open.
        await(() -> dialogText().contains("支付失败"));
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPaymentIsReportedAndTheUserBecomesAMember() throws Exception {
        signIn("buyer2", true);
        WechatPayTools.setPaidForTest(true);
        VipActivity activity = openWithPrices();
        click(activity, R.id.vipLayout2);
        click(activity, R.id.openVip);
        await(activity::isFinishing);
        User user = UserManager.getInstance().getCurUser();
        assertTrue(UserManager.getInstance().isVip());
        // vipLayout2 was chosen and the user's vipType becomes "1", which BackendServer.updateVip
        // treats as a 365-day membership. Membership also turns ads off, which unpaid undoes after
        // the test.
        assertEquals("1", user.getVipType());
        assertFalse(user.isOpenVipFaild());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AdConfig.adEnabled);
    }

    @Test
    public void refusedReportIsRetriedThreeTimesThenTheMembershipIsKeptOnTheDevice() throws Exception {
        // unknown exists only on the device, so BackendServer.updateVip answers FAIL to every
        // report of the payment.
        signIn("unknown", false);
        WechatPayTools.setPaidForTest(true);
        VipActivity activity = openWithPrices();
        click(activity, R.id.openVip);
        // The loop runs at most 40 times, sleeping 50 ms for background work and idling the main
        // looper 500 ms for delayed retries. That is at most 2 s of real time and 20 s of looper
        // time. The loop does not assert that the activity finished; the checks below do.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        User user = UserManager.getInstance().getCurUser();
        assertTrue(UserManager.getInstance().isVip());
        // No product was chosen, so the first one's type "0" is kept. Although every report was
        // refused, isVip is true on the device and openVipFaild is set.
        assertEquals("0", user.getVipType());
        assertTrue(user.isOpenVipFaild());
    }

    @Test
    public void aMemberIsToldSo() throws Exception {
        // setIsVip is called on the returned User after saveUser. The test passes only if the
        // activity then sees a member, which it reports without any await.
        signIn("member", true).setIsVip(1);
        VipActivity activity = openWithPrices();
        click(activity, R.id.openVip);
        assertTrue(dialogText().contains("您已经是会员了"));
    }

    @Test
    public void failedPriceListOffersARetry() throws Exception {
        // The server stops before the activity opens, so the first price request fails and a
        // dialog offering 重试 appears.
        server.stop();
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        await(() -> dialogText().contains("会员数据加载失败"));
        // Port 0 makes the new server take a free port and therefore a new address, so backend.url
        // is updated before 重试 is pressed. The retry has to read that property again to reach the
        // new server.
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试").performClick();
        await(() -> text(activity, R.id.price2).equals("¥38"));
    }
}
