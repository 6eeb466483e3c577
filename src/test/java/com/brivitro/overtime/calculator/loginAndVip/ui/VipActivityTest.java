package com.brivitro.overtime.calculator.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatPayTools;
import com.brivitro.overtime.calculator.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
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
        WechatPayTools.setPaidForTest(false);
        UserManager.getInstance().logout();
        AdConfig.adEnabled = true;
    }

    /** Registers the user on the backend (unless onBackend is false) and signs it in on the device. */
    static User signIn(BackendServer server, String name, boolean onBackend) throws Exception {
        if (onBackend) {
            Request request = new Request.Builder().url(server.getBaseUrl() + "api/doRegister")
                    .post(new FormBody.Builder().add("username", name).add("pwd", "secret1").build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertTrue(response.body().string().contains("\"code\":200"));
            }
        }
        User user = new User();
        user.setUsername(name);
        user.setPassword("secret1");
        UserManager.getInstance().saveUser(user);
        return user;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view showing text in the latest dialog, or null. */
    static TextView dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static VipActivity openWithPrices() throws InterruptedException {
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView price1 = activity.findViewById(R.id.price1);
        waitUntil(() -> price1.length() > 0);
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
        assertEquals("年度会员", text(activity, R.id.name2));
        assertEquals("¥12", text(activity, R.id.price3));
        TextView original3 = activity.findViewById(R.id.originalPrice3);
        assertNotEquals(0, original3.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("¥68  开通VIP", text(activity, R.id.openVip));
        activity.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(activity, R.id.openVip));
        assertTrue(activity.findViewById(R.id.vipLayout2).isSelected());
        assertFalse(activity.findViewById(R.id.vipLayout1).isSelected());
    }

    @Test
    public void unpaidPaymentShowsTheFailureAndKeepsTheUserAsIs() throws Exception {
        signIn(server, "buyer1", true);
        VipActivity activity = openWithPrices();
        activity.findViewById(R.id.openVip).performClick();
        waitUntil(() -> dialogView("支付失败") != null);
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPaymentIsReportedAndTheUserBecomesAMember() throws Exception {
        signIn(server, "buyer2", true);
        WechatPayTools.setPaidForTest(true);
        VipActivity activity = openWithPrices();
        activity.findViewById(R.id.vipLayout2).performClick();
        activity.findViewById(R.id.openVip).performClick();
        waitUntil(activity::isFinishing);
        User user = UserManager.getInstance().getCurUser();
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("1", user.getVipType());
        assertFalse(user.isOpenVipFaild());
        assertEquals("secret1", user.getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AdConfig.adEnabled);
    }

    @Test
    public void refusedReportIsRetriedThreeTimesThenTheMembershipIsKeptOnTheDevice() throws Exception {
        signIn(server, "unknown", false);
        WechatPayTools.setPaidForTest(true);
        VipActivity activity = openWithPrices();
        activity.findViewById(R.id.openVip).performClick();
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        User user = UserManager.getInstance().getCurUser();
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("0", user.getVipType());
        assertTrue(user.isOpenVipFaild());
    }

    @Test
    public void aMemberIsToldSo() throws Exception {
        signIn(server, "member", true).setIsVip(1);
        VipActivity activity = openWithPrices();
        activity.findViewById(R.id.openVip).performClick();
        assertTrue(dialogView("您已经是会员了") != null);
    }

    @Test
    public void failedPriceListOffersARetry() throws Exception {
        server.stop();
        VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitUntil(() -> dialogView("会员数据加载失败") != null);
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        dialogView("重试").performClick();
        TextView price2 = activity.findViewById(R.id.price2);
        waitUntil(() -> price2.length() > 0);
        assertEquals("¥38", price2.getText().toString());
    }
}
