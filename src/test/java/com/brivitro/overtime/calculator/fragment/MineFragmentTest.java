/*
 * Hosts MineFragment in a bare FragmentActivity and checks which screen each tap starts, first
 * while logged out and then after a user is saved and a UserEvent is posted. Every tap goes
 * through click, which reads the next started intent from the application's shadow, so each tap is
 * matched against exactly one launch.
 */
package com.brivitro.overtime.calculator.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.AboutUsActivity;
import com.brivitro.overtime.calculator.activity.FeedbackActivity;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.UserActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;
import com.brivitro.overtime.calculator.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a phone-sized screen, so that all five rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class MineFragmentTest {

    /**
     * Performs the tap and returns the intent it started, or null if none. Each call consumes one
     * entry from the shadow's queue of started activities, so calls must follow taps one for one.
     */
    private static Intent click(View view) {
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Compares by class name. A tap that starts nothing gives a null intent and fails with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertOpens(Class<?> screen, View view) {
        assertEquals(screen.getName(), click(view).getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndTheTopEntriesFollowTheLoginState() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and the idle that follows runs anything
        // it posted, so the list rows exist before they are looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView personal = host.findViewById(ViewIds.tv_personal);
        View vip = host.findViewById(ViewIds.iv_vip);
        RecyclerView rows = host.findViewById(ViewIds.recycler_mine);
        assertEquals("登录/注册", personal.getText().toString());
        assertOpens(RegisterActivity.class, personal);
        assertOpens(RegisterActivity.class, vip);
        // While logged out, the first row leads to registration, just like the two top entries.
        assertOpens(RegisterActivity.class, rows.getChildAt(0));
        assertOpens(FeedbackActivity.class, rows.getChildAt(1));
        assertOpens(AboutUsActivity.class, rows.getChildAt(2));
        // Rows 3 and 4 are told apart only by their TYPE extra, 0 and 1; -1 would mean the extra
        // is missing.
        assertEquals(0, click(rows.getChildAt(3)).getIntExtra("TYPE", -1));
        assertEquals(1, click(rows.getChildAt(4)).getIntExtra("TYPE", -1));

        User user = new User();
        user.setLoginType("1");
        user.setUsername("alice");
        // Saving the user alone does not change the screen. The UserEvent post is what makes the
        // fragment re-read it, and the text is checked right after the post with no idle.
        UserManager.getInstance().saveUser(user);
        try {
            EventBus.getDefault().post(new UserEvent());
            assertEquals("alice", personal.getText().toString());
            assertOpens(UserActivity.class, personal);
            assertOpens(VipActivity.class, vip);
        } finally {
            // Logging out in finally keeps the saved user out of later tests that share
            // UserManager's instance.
            UserManager.getInstance().logout();
        }
    }
}
