/*
 * Builds the profile screen: a title, the user's display name, and an icon list that opens
 * personal, feedback, about and two PrivacyActivity pages. onFirstShow sets up everything once and
 * registers for EventBus, after which each UserEvent re-runs refreshUserName on the main thread.
 * The personal and VIP entries are gated on UserManager's login state and go to RegisterActivity
 * otherwise. Views are fetched through findCachedView, whose cache is emptied in onDestroyView.
 */
package com.brivitro.overtime.calculator.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.AboutUsActivity;
import com.brivitro.overtime.calculator.activity.FeedbackActivity;
import com.brivitro.overtime.calculator.activity.PrivacyActivity;
import com.brivitro.overtime.calculator.adapter.IconAdapter;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.UserActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineFragment extends BaseFragment {

  /**
   * Maps view ids to views found under the current root view; emptied in onDestroyView.
   */
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.login_fragment_mine;
  }

  /**
   * Logged-in users go to UserActivity. Others go to RegisterActivity with false, where
   * openVipPage passes true for the same fallback.
   */
  private void openPersonalPage() {
    if (UserManager.getInstance().isLogin()) {
      FragmentActivity activity = requireActivity();
      AnkoInternals.internalStartActivity(activity, UserActivity.class, new Pair[0]);
    } else {
      RegisterActivity.LAUNCHER.start(getContext(), false);
    }
  }

  private void openVipPage() {
    if (UserManager.getInstance().isLogin()) {
      FragmentActivity activity = requireActivity();
      AnkoInternals.internalStartActivity(activity, VipActivity.class, new Pair[0]);
    } else {
      RegisterActivity.LAUNCHER.start(getContext(), true);
    }
  }

  private void refreshUserName() {
    if (UserManager.getInstance().isLogin()) {
      User user = UserManager.getInstance().getCurUser();
      // A login type of "1" shows the username; any other type shows the nickname. Logged-out
      // users see the login/register prompt.
      if ("1".equals(user.getLoginType())) {
        TextView tv_personal = (TextView) findCachedView(ViewIds.tv_personal);
        tv_personal.setText(user.getUsername());
      } else {
        TextView tv_personal = (TextView) findCachedView(ViewIds.tv_personal);
        tv_personal.setText(user.getNickName());
      }
    } else {
      TextView tv_personal = (TextView) findCachedView(ViewIds.tv_personal);
      tv_personal.setText("登录/注册");
    }
  }

  /**
   * Runs on the main thread, so the label can be changed directly. It uses cached views, so it
   * relies on the view existing when an event arrives.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void doEventMessage(UserEvent event) {
    refreshUserName();
  }

  @Override
  protected void onFirstShow() {

    QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId);
    topBar.setTitle("我的");
    // Registration happens before the first refreshUserName, so a UserEvent posted after this
    // point updates the label.
    registerEventBus();

    refreshUserName();
    ((TextView) findCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MineFragment.this.openPersonalPage();
      }
    });
    ((ImageView) findCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MineFragment.this.openVipPage();
      }
    });

    // The list order sets the row positions the click handler below relies on; reordering icons
    // means reordering its branches.
    IconAdapter adapter = new IconAdapter(Arrays
            .asList(new Integer[]{R.mipmap.login_mine_personal, R.mipmap.icon_set_feedback,
                    R.mipmap.icon_set_about_us, R.mipmap.icon_set_privacy_policy,
                    R.mipmap.icon_set_user_agreement}));

    // Row positions follow the icon order above.
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
        // Position 0 opens the personal page through the same login check as the name label. 1
        // opens feedback and 2 about. 3 and 4 both open PrivacyActivity, with 0 and 1
        // respectively; any other position does nothing.
        if (position != 0) {
          if (position != 1) {
            if (position != 2) {
              if (position != 3) {
                if (position == 4) {
                  PrivacyActivity.Companion.start(MineFragment.this.getContext(), 1);
                }
              } else {
                PrivacyActivity.Companion.start(MineFragment.this.getContext(), 0);
              }
            } else {
              FragmentActivity activity = MineFragment.this.requireActivity();
              AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, new Pair[0]);
            }
          } else {
            FragmentActivity activity = MineFragment.this.requireActivity();
            AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, new Pair[0]);
          }
        } else {
          MineFragment.this.openPersonalPage();
        }
      }
    });

    RecyclerView recycler_mine = (RecyclerView) findCachedView(ViewIds.recycler_mine);
    recycler_mine.setLayoutManager(new LinearLayoutManager(getContext()));
    RecyclerView recycler_mine2 = (RecyclerView) findCachedView(ViewIds.recycler_mine);
    // The layout manager is set before the adapter so the list can lay out its rows.
    recycler_mine2.setAdapter(adapter);
  }

  public void clearViewCache() {
    HashMap map = this.viewCache;
    if (map != null) {
      map.clear();
    }
  }

  // Looks up a view by id and caches it until the view is destroyed.
  public View findCachedView(int id) {
    // Created lazily on first lookup.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View cachedView = (View) this.viewCache.get(id);
    if (cachedView == null) {
      View rootView = getView();
      // Returns null when there is no root view, before creation or after destruction; callers use
      // the result without a check.
      if (rootView == null) {
        return null;
      }
      cachedView = rootView.findViewById(id);
      // A missing id stores null, which the next call looks up again.
      this.viewCache.put(id, cachedView);
    }
    return cachedView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops views of the destroyed hierarchy so a recreated view is looked up fresh.
    clearViewCache();
  }
}
