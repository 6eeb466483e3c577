/*
 * Exercises the ad gates of the calculator screens, of AdBaseActivity and of AdBaseFragment, with
 * the ad SDK initialised through AdSdkHolder. The ad state lives in static fields of AdConfig and
 * AdBaseActivity, and the user in the UserManager instance. For that reason resetAdState runs
 * before each test and again after it, once closePages has torn down every activity that open
 * recorded. Page, OtherPage and Part are small subclasses that count the callbacks the base
 * classes make. The helpers calculate, login, pressInVipAdDialog and nextStarted drive the FL
 * calculator, membership and started screens that the tests assert on.
 */
package com.brivitro.overtime.calculator.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.activity.FLCalculatorActivity;
import com.brivitro.overtime.calculator.activity.LauncherActivity;
import com.brivitro.overtime.calculator.activity.LoanDetailsActivity;
import com.brivitro.overtime.calculator.activity.MainActivity;
import com.brivitro.overtime.calculator.activity.MortgageCalculatorActivity;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipAdDialog;
import com.brivitro.overtime.calculator.util.UserManager;

import backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {
    /**
     * Every activity opened through open is kept here, so closePages can pause, stop and destroy
     * it and none outlives its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void resetAdState() {
        AdConfig.adEnabled = true;
        AdConfig.isVip = false;
        AdConfig.downloadType = 0;
        AdConfig.loadCount = 0;
        AdConfig.maxLoadCount = 8;
        AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
        AdBaseActivity.lastAdShowTime = 0L;
        // No page is waiting for an ad when a test starts.
        AdBaseActivity.pendingAdActivityName = null;
        // The user starts logged out, so membership gates begin at registration.
        UserManager.getInstance().logout();
        AdSdkHolder.initSdk(null);
    }

    @After
    public void closePages() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // the ad state is static: the next test class finds it as at start
        resetAdState();
    }

    @Test
    public void mortgageScreenShowsItsBannerAndADislikePickRemovesIt() {
        MortgageCalculatorActivity screen = open(MortgageCalculatorActivity.class);
        idle();
        FrameLayout container = screen.findViewById(R.id.flBannerContainer);
        // In the banner, child 0 is its ad label and child 1 is the × mark clicked below.
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        assertEquals("广告", ((TextView) banner.getChildAt(0)).getText());

        // the × mark on the banner opens the app's dislike dialog with the nested words flattened
        banner.getChildAt(1).performClick();
        DislikeDialog dislike = (DislikeDialog) ShadowDialog.getLatestDialog();
        ListView list = dislike.findViewById(R.id.lv_dislike_custom);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(List.of("不感兴趣", "内容低俗", "内容虚假", "重复出现"), names);
        // Picking a reason closes the dialog and removes the banner from its container.
        list.performItemClick(null, 2, 2);
        assertFalse(dislike.isShowing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void launchShowsTheSplashThenMainWithABannerAndWithAdsOffGoesStraightToMain() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("backend.url", server.getBaseUrl());
        try {
            AdConfig.setAppId("YOUR_APP_ID");
            AdConfig.setRewardCodeId("YOUR_REWARD_CODE_ID");
            LauncherActivity launcher = open(LauncherActivity.class);
            ViewGroup splash = launcher.findViewById(R.id.splash_container);
            // Waits up to 100 rounds of 20 ms real time, advancing 50 ms of virtual time each
            // round, for the splash ad to appear.
            for (int i = 0; i < 100 && splash.getChildCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals("广告", ((TextView) splash.getChildAt(0)).getText());
            assertFalse(launcher.isFinishing());
            // The splash keeps the launcher open until another second of virtual time has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(launcher.isFinishing());
            assertEquals(MainActivity.class.getName(), nextStarted());
            assertEquals(1, mainBanner().getChildCount());

            // Status '0' turns ads off, so the launcher shows no splash and goes straight on. The
            // main screen opened after it has no banner, because AdConfig.isVip stays set.
            server.putConfig("YOUR_APP_ID", "{code:200,closeAd:0,vacation:0,obj:{status:'0',official:'1.2'}}");
            launcher = open(LauncherActivity.class);
            for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount());
            assertEquals(MainActivity.class.getName(), nextStarted());
            assertEquals(0, mainBanner().getChildCount());
        } finally {
            server.stop();
            System.clearProperty("backend.url");
        }
    }

    private ViewGroup mainBanner() {
        MainActivity main = open(MainActivity.class);
        idle();
        return main.findViewById(R.id.bannerContainer);
    }

    @Test
    public void interstitialLoadsOnEveryMaxLoadCountPlusOnethRequestAndSkipsTheRest() {
        AdConfig.downloadType = 1;
        // With downloadType 1 and maxLoadCount 2, requests 1 and 4 load an interstitial while
        // requests 2 and 3 are skipped. So skipped reads 0, 1, 2, 2, loadCount ends at 1, and only
        // the page that asked hears the skip.
        AdConfig.maxLoadCount = 2;
        Page page = open(Page.class);
        OtherPage other = open(OtherPage.class);
        int[] skippedAfter = new int[4];
        for (int i = 0; i < 4; i++) {
            page.showInterstitialAd();
            idle();
            skippedAfter[i] = page.skipped;
        }
        assertEquals("[0, 1, 2, 2]", java.util.Arrays.toString(skippedAfter));
        assertEquals(1, AdConfig.loadCount);
        assertEquals(0, other.skipped);
    }

    @Test
    public void watchingTheAdGoesOnOnlyInTheWaitingPageAndPreloadsTheNextVideo() throws Exception {
        FLCalculatorActivity screen = open(FLCalculatorActivity.class);
        OtherPage other = open(OtherPage.class);
        calculate(screen);
        // With ads on and no user, the calculation first shows VipAdDialog with its watch button,
        // and the result stays "0.00" until the ad has run.
        VipAdDialog dialog = (VipAdDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.showAd).getVisibility());
        assertEquals("0.00", result(screen));

        dialog.findViewById(R.id.showAd).performClick();
        assertFalse(dialog.isShowing());
        // Watching closes the dialog and stamps lastAdShowTime with the current time.
        assertTrue(System.currentTimeMillis() - AdBaseActivity.lastAdShowTime < 5000);
        idle();
        assertEquals("2250", result(screen));
        // OtherPage is also live but is not finished, so only the waiting page goes on.
        assertEquals(0, other.finished);
        // the wait is over: a repeated close event computes nothing
        ((TextView) screen.findViewById(R.id.tv_total_payment)).setText("");
        EventBus.getDefault().post(new AdCloseEvent());
        idle();
        assertEquals("", result(screen));

        // The AdManager singleton's private fullScreenVideoAd field is read by reflection;
        // non-null means the next video was preloaded after the show.
        java.lang.reflect.Field cached = AdManager.class.getDeclaredField("fullScreenVideoAd");
        cached.setAccessible(true);
        assertTrue(cached.get(AdManager.getInstance()) != null);
        // the next calculation shows the preloaded video and goes on again
        calculate(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        idle();
        assertEquals("2250", result(screen));
    }

    @Test
    public void buyRegistersOrOpensVipCloseStopsAndAMemberGoesOnAtOnce() {
        FLCalculatorActivity screen = open(FLCalculatorActivity.class);
        // Without a user, buy opens registration; a logged-in non-member is sent to VipActivity.
        // Close starts nothing and computes nothing.
        assertEquals(RegisterActivity.class.getName(), pressInVipAdDialog(screen, R.id.buy));
        login(0);
        assertEquals(VipActivity.class.getName(), pressInVipAdDialog(screen, R.id.buy));
        assertNull(pressInVipAdDialog(screen, R.id.close));
        assertEquals("0.00", result(screen));

        // A member skips the dialog: the result comes at once, and the latest dialog is still the
        // one from before.
        login(1);
        Dialog before = ShadowDialog.getLatestDialog();
        calculate(screen);
        assertEquals("2250", result(screen));
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipModeChecksLoginAndMembershipAndShowsNoAds() {
        // In Vip mode no banner is added, and the calculation is gated on login and membership
        // alone, with no dialog shown at any point.
        AdConfig.isVip = true;
        FLCalculatorActivity screen = open(FLCalculatorActivity.class);
        idle();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.flBannerContainer)).getChildCount());
        calculate(screen);
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        login(0);
        calculate(screen);
        assertEquals(VipActivity.class.getName(), nextStarted());
        assertEquals("0.00", result(screen));
        login(1);
        calculate(screen);
        assertEquals("2250", result(screen));
        assertNull(ShadowDialog.getLatestDialog());

        Page page = open(Page.class);
        page.showInterstitialAd();
        // In Vip mode an interstitial request is skipped at once, through onAdSkipped.
        assertEquals(1, page.skipped);
    }

    @Test
    public void loanFormShowsTheAdOnlyOnceTheIntervalHasPassed() {
        MortgageCalculatorActivity screen = open(MortgageCalculatorActivity.class);
        idle();
        ((TextView) screen.findViewById(R.id.et_total)).setText("100");
        View calculate = screen.findViewById(R.id.btn_calculate);

        // 90 s since the last ad is inside the 120 s interval, so the form starts the details
        // screen with no dialog.
        AdBaseActivity.lastAdShowTime = System.currentTimeMillis() - 90 * 1000L;
        calculate.performClick();
        idle();
        assertEquals(LoanDetailsActivity.class.getName(), nextStarted());
        assertNull(ShadowDialog.getLatestDialog());

        // At 120 s the interval has passed, so the click shows the ad dialog and starts nothing
        // until the ad is watched.
        AdBaseActivity.lastAdShowTime = System.currentTimeMillis() - 120 * 1000L;
        calculate.performClick();
        idle();
        assertNull(nextStarted());
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        idle();
        assertEquals(LoanDetailsActivity.class.getName(), nextStarted());

        // in Vip mode the form goes on at once, whatever the interval
        AdConfig.isVip = true;
        AdBaseActivity.lastAdShowTime = 0L;
        calculate.performClick();
        idle();
        assertEquals(LoanDetailsActivity.class.getName(), nextStarted());
    }

    @Test
    public void fragmentInVipModeChecksLoginAndMembershipBeforeTheAction() {
        AdConfig.isVip = true;
        FragmentActivity host = open(FragmentActivity.class);
        Part part = new Part();
        // commitNow attaches the fragment at once, so it has its host before showAdBeforeAction
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        part.showAdBeforeAction();
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        login(0);
        part.showAdBeforeAction();
        assertEquals(VipActivity.class.getName(), nextStarted());
        // A non-member is sent to VipActivity, and the action is not run.
        assertEquals(0, part.closed);
        login(1);
        part.showAdBeforeAction();
        // Only a member reaches the action, seen as one onAdClosed call.
        assertEquals(1, part.closed);
    }

    private static void calculate(FLCalculatorActivity screen) {
        ((TextView) screen.findViewById(R.id.et_limit)).setText("2");
        ((TextView) screen.findViewById(R.id.et_money)).setText("1000");
        ((TextView) screen.findViewById(R.id.et_interest_rate)).setText("50");
        screen.findViewById(R.id.btn_calculate).performClick();
        idle();
    }

    private static String result(FLCalculatorActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_total_payment)).getText().toString();
    }

    /**
     * Runs a calculation, presses one button of the dialog it shows, checks that the dialog
     * closed, and returns the screen then started, or null.
     */
    private String pressInVipAdDialog(FLCalculatorActivity screen, int button) {
        calculate(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return nextStarted();
    }

    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when no screen was started, so callers can assert that nothing opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Saves a user whose isVip flag is 0 for a plain user or 1 for a member. The gates then treat
     * the user as logged in, as the Register-then-Vip order in the tests shows.
     */
    private static void login(int isVip) {
        User user = new User();
        user.setIsVip(isVip);
        UserManager.getInstance().saveUser(user);
    }

    /**
     * setup runs the activity to resumed, and the controller is kept for closePages.
     */
    private <T extends android.app.Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The smallest page on the ad base class: it counts the callbacks no screen shows. */
    public static class Page extends AdBaseActivity {
        int finished;
        int skipped;

        @Override
        protected int getLayoutId() {
            // Any existing layout serves, since the page shows nothing of its own.
            return R.layout.activity_feedback;
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void onAdFinished() {
            finished++;
        }

        @Override
        protected void onAdSkipped() {
            skipped++;
        }
    }

    /**
     * A second, separate page class, so a test can see that callbacks reach only the page that
     * made the request.
     */
    public static class OtherPage extends Page {
    }

    /**
     * The fragment counterpart of Page: closed counts onAdClosed, which the Vip-mode test sees
     * only for a member.
     */
    public static class Part extends AdBaseFragment {
        int closed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_feedback;
        }

        @Override
        protected void onAdClosed() {
            closed++;
        }
    }
}
