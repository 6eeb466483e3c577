/*
 * Runs LauncherActivity under Robolectric against a local BackendServer and checks the static ad
 * settings each launch-config answer leaves in AdConfig and AdBaseActivity. setUp starts the
 * server, points the "backend.url" system property at it and resets AdConfig, and tearDown undoes
 * all three. The two launch helpers work as a pair: the first writes a config under a key, and the
 * second builds the launcher, pumps the main looper until it finishes and asserts that
 * MainActivity was started. AdConfig is static, so a second launch in the same test starts from
 * whatever the first one left, and the tests use this to show which fields each answer overwrites.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** The launch-config rules, with the backend answering each case; the channel is "official". */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = BackendServer.start(0);
        // The failing-request test points this property at another server and sees the launcher's
        // requests arrive there, so the launcher follows whatever URL is set here.
        System.setProperty("backend.url", server.getBaseUrl());
        // The reset also runs here, not only in tearDown, so values left by another test class
        // never reach the first launch.
        resetAdConfig();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("backend.url");
        resetAdConfig();
    }

    /** AdConfig is static: each test starts from, and leaves, its first-run values. */
    static void resetAdConfig() {
        AdConfig.setAppId("YOUR_APP_ID");
        AdConfig.setRewardCodeId("YOUR_REWARD_CODE_ID");
        AdConfig.isVip = false;
        AdConfig.maxInterstitialCount = 8;
        AdConfig.maxLoadCount = 8;
        AdConfig.downloadType = 0;
        // 2 * 60 * 1000 is 120000 ms, the interval the tests expect whenever a launch leaves it
        // alone.
        AdBaseActivity.adIntervalMs = 2 * 60 * 1000L;
    }

    /** The backend answers the launch config under key, then the launcher runs to MainActivity. */
    private LauncherActivity launch(String key, int code, int closeAd, int vacation, String obj) throws Exception {
        // Keys are unquoted and values single-quoted, and obj is wrapped in braces, so an empty
        // obj gives obj:{}. For example, code 200, closeAd 0, vacation 1 and
        // "status:'0',official:'1.2'" give
        // {code:200,closeAd:0,vacation:1,obj:{status:'0',official:'1.2'}}.
        server.putConfig(key, "{code:" + code + ",closeAd:" + closeAd + ",vacation:" + vacation + ",obj:{" + obj + "}}");
        // The key put above must be the one the launcher asks for: the app id here, or the package
        // name once the app id is "1".
        return launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    static LauncherActivity launch(Intent intent) throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Runs at most 200 rounds. Each round sleeps 20 ms of real time so the background request
        // can return, then advances 100 ms of virtual time so delayed posts run, and the loop
        // stops as soon as the launcher finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Robolectric hands out each started intent once and returns null when none is left, so a
        // launcher that started nothing fails on the next line.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return activity;
    }

    @Test
    public void statusZeroWithTheChannelEntryTurnsAdsOffAndOtherEntriesKeepThemOn() throws Exception {
        launch("YOUR_APP_ID", 200, 0, 1, "status:'0',official:'1.2'");
        // Status '0' with an entry under the channel name turns ads off, and with ads off the
        // interval keeps its reset 120000 even though vacation is 1.
        assertTrue(AdConfig.isVip);
        assertEquals(120000L, AdBaseActivity.adIntervalMs);
        assertEquals(0, AdConfig.downloadType);

        // With status '1', ads stay on: the splash container holds one child, and vacation 1 gives
        // a 60000 ms interval.
        ViewGroup splash = launch("YOUR_APP_ID", 200, 1, 1, "status:'1',official:'1.0'").findViewById(R.id.splash_container);
        assertFalse(AdConfig.isVip);
        assertEquals(1, splash.getChildCount());
        assertEquals(60000L, AdBaseActivity.adIntervalMs);

        // A non-200 code with an empty obj also turns ads off.
        launch("YOUR_APP_ID", 500, 1, 0, "");
        assertTrue(AdConfig.isVip);
    }

    @Test
    public void vacationSetsTheAdInterval() throws Exception {
        // Vacation 2 gives 30000 ms and a downloadType of 2, and vacation 7 still gives 30000.
        // Vacation 0 sets 120000 again, so every launch rewrites the interval.
        launch("YOUR_APP_ID", 200, 0, 2, "status:'1',official:'1.2'");
        assertEquals(30000L, AdBaseActivity.adIntervalMs);
        assertEquals(2, AdConfig.downloadType);
        launch("YOUR_APP_ID", 200, 0, 7, "status:'1',official:'1.2'");
        assertEquals(30000L, AdBaseActivity.adIntervalMs);
        launch("YOUR_APP_ID", 200, 0, 0, "status:'1',official:'1.2'");
        assertEquals(120000L, AdBaseActivity.adIntervalMs);
    }

    @Test
    public void meizuAndBaiduSetTheMaxCountsAndNonNumbersKeepThem() throws Exception {
        launch("YOUR_APP_ID", 200, 0, 0, "status:'1',official:'1.2',meizu:'3',baidu:'5'");
        // This second answer carries a non-number and an empty string, and the asserts show that
        // both leave the 3 and 5 from the first answer in place.
        launch("YOUR_APP_ID", 200, 0, 0, "status:'1',official:'1.2',meizu:'three',baidu:''");
        assertEquals(3, AdConfig.maxInterstitialCount);
        assertEquals(5, AdConfig.maxLoadCount);
    }

    @Test
    public void appIdOneLoadsTheIdsByPackageNameAndNoRewardIdTurnsAdsOff() throws Exception {
        // With app id "1", no config is put before this launch, and it ends with the ids asserted
        // below and ads on.
        AdConfig.setAppId("1");
        launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        assertEquals("5100001", AdConfig.getAppId());
        assertEquals("887000001", AdConfig.getRewardCodeId());
        assertFalse(AdConfig.isVip);

        // Once the reward id is cleared, the answer's appName becomes the app id and the reward id
        // comes back null, which leaves ads off although status is '1'. Meizu and vacation are
        // still applied.
        AdConfig.setRewardCodeId("");
        launch("com.brivitro.overtime.calculator", 200, 0, 1, "status:'1',appName:'5100002',meizu:'4'");
        assertEquals("5100002", AdConfig.getAppId());
        assertNull(AdConfig.getRewardCodeId());
        assertEquals(4, AdConfig.maxInterstitialCount);
        assertEquals(60000L, AdBaseActivity.adIntervalMs);
        assertTrue(AdConfig.isVip);
    }

    @Test
    public void failedRequestsAreTriedThreeTimesThenLaunchGoesOn() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Every request to this JDK server is counted and gets a 500 with no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            launch(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        } finally {
            failing.stop(0);
        }
        // The launcher makes exactly three attempts, then goes on to MainActivity as
        // launch(Intent) asserts.
        assertEquals(3, requests.get());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT makes the launcher finish during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(LauncherActivity.class, intent).setup().get().isFinishing());
        // Five seconds of virtual time let any delayed start run, and none does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
