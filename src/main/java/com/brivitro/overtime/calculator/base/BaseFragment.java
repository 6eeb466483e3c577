/*
 * Base for the app's QMUI fragments. onCreateView inflates the subclass layout, binds it with
 * ButterKnife and calls onInitView, and onViewCreated then calls onFirstShow once per fragment
 * instance. The permission screen's result is routed to onPermissionReturned. onDestroy
 * unregisters from EventBus and cancels any dialogs kept in the fields.
 */
package com.brivitro.overtime.calculator.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    protected Context context;
    protected FragmentActivity activity;
    private boolean firstShow = true;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog toastDialog;

    protected abstract int getLayoutId();

    protected void onInitView() {

    }

    protected void onFirstShow() {

    }

    @Override
    protected View onCreateView() {
        activity = getActivity();
        context = getContext();
        // Inflated with no parent, so layout attributes on the layout's root element are not
        // applied by this call.
        View v = LayoutInflater.from(activity).inflate(this.getLayoutId(), null);
        ButterKnife.bind(this, v);
        onInitView();
        return v;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // firstShow lives on the instance, so onFirstShow runs only for the first view this
        // fragment creates, while onInitView runs for every view.
        if (firstShow) {
            onFirstShow();
            firstShow = false;
        }
    }

    protected void registerEventBus() {
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only XXPermissions.REQUEST_CODE is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the system permission screen
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onPermissionReturned();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (toastDialog != null) {
            toastDialog.cancel();
            toastDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
