/*
 * Common base for the app's screens. onCreate sets the status bar style, stores the context
 * fields, inflates the subclass layout, binds it with ButterKnife and calls initViews. Subclasses
 * supply getLayoutId and initViews and may override isTransparentStatusBar, onPreInit and the two
 * result hooks. onActivityResult sends the permission request code and every other code to
 * separate hooks. Loading and tip dialogs are kept in fields so onDestroy can cancel them, after
 * unregistering from EventBus if registerEventBus was called.
 */
package com.brivitro.overtime.calculator.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.brivitro.overtime.calculator.R;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    protected Context context;
    protected BaseActivity activity;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog toastDialog;

    /**
     * The isShowing check makes a late timer do nothing if the dialog has already closed or was
     * cancelled in onDestroy.
     */
    private void dismissToastDialog(QMUITipDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected boolean isTransparentStatusBar() {
        return true;
    }

    protected void onPreInit() {

    }

    protected abstract int getLayoutId();

    protected void registerEventBus() {
        // greenrobot EventBus throws when the same subscriber registers twice, so repeated calls
        // are ignored.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected abstract void initViews();

    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void dismissLoadingDialog() {
        // Does nothing when no loading dialog has been shown yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Auto-dismisses after 1000 ms through the given view's handler; each timer closes its own
     * toast. Only the most recent toast dialog is kept for onDestroy.
     */
    protected void showSuccessToast(View origin, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        QMUITipDialog dialog = toastDialog = builder.create();
        dialog.show();
        origin.postDelayed(() -> dismissToastDialog(dialog), 1000);
    }

    protected void showErrorToast(View origin, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        QMUITipDialog dialog = toastDialog = builder.create();
        dialog.show();
        origin.postDelayed(() -> dismissToastDialog(dialog), 1000);
    }

    /**
     * A new loading dialog closes any earlier one.
     */
    protected void showLoadingDialog(String msg) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    protected void onPermissionReturned() {
        // The default only prints a marker. Subclasses override it to react when the user comes
        // back from the system permission screen.
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so the back animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the system permission screen
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onPermissionReturned();
        } else {
            // Every code other than XXPermissions.REQUEST_CODE lands here, so subclasses override
            // onOtherActivityResult rather than onActivityResult.
            onOtherActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are brought back: initViews builds each page's fragments anew, and
        // several take constructor arguments that the system could not give them again.
        super.onCreate(null);
        if (this.isTransparentStatusBar()) {
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        this.context = this;
        this.activity = this;
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // onPreInit runs before any view exists. ButterKnife.bind must follow setContentView
        // because it looks up views in that layout. initViews comes last so the bound fields are
        // already filled.
        this.onPreInit();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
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
