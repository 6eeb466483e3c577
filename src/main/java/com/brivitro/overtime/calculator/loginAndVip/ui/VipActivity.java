/*
 * Shows three VIP membership tiers, loads their prices from the server, pays for the chosen tier
 * through WeChat Pay, and then records the purchase with the backend. initViews preselects the
 * first tier and calls loadVipList, which fills vipList and hands off to refreshPriceViews.
 * vipBtnClick switches tiers or starts payment; startWechatPay builds a WechatModel and passes a
 * callback that hops to the UI thread. On a successful payment, retryUpdateVip reports the order,
 * and retryCount is shared between the success and error consumers as one retry budget. curVipType
 * is the common key, matched against product names for prices, labels, payment descriptions and
 * the server's vip type code.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.PrivacyActivity;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.util.VipTypeConverter;
import com.brivitro.overtime.calculator.loginAndVip.model.ApiModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.VipConfigModel;
import com.brivitro.overtime.calculator.loginAndVip.model.VipGoodsModel;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.OnRequestListener;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatModel;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

public final class VipActivity extends BaseActivity {

    /**
     * Goods returned by the price query; loadVipList treats the load as valid only when it ends up
     * holding exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Name of the selected tier; it must equal one of the three product names used in the
     * switches, or price lookup returns null and startWechatPay finds no model.
     */
    private String curVipType;
    /**
     * Created lazily on the first lookup and keyed by view id.
     */
    private HashMap<Integer, View> _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Must match the tier that vipLayout1 is marked selected for on the next line, so the
        // default price and the highlight agree.
        curVipType = "永久会员";
        _$_findCachedViewById(ViewIds.vipLayout1).setSelected(true);
        ((TextView) _$_findCachedViewById(ViewIds.originalPrice1)).setPaintFlags(((TextView) _$_findCachedViewById(ViewIds.originalPrice1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) _$_findCachedViewById(ViewIds.originalPrice2)).setPaintFlags(((TextView) _$_findCachedViewById(ViewIds.originalPrice2)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) _$_findCachedViewById(ViewIds.originalPrice3)).setPaintFlags(((TextView) _$_findCachedViewById(ViewIds.originalPrice3)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Runs after the views are set up because a successful load writes into the price and name
        // TextViews.
        loadVipList();
    }

    /**
     * Returns the view for an id, calling findViewById only when the cache has no non-null entry.
     * A null result is stored, but because get then returns null again, the lookup is simply
     * repeated on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    /**
     * Dispatches one click handler by comparing the clicked view with the cached tier layouts, the
     * pay button and the privacy link. Each tier branch sets curVipType, copies that tier's price
     * text into the pay button label, and swaps selection state and backgrounds for all three
     * layouts.
     */
    @SuppressLint("SetTextI18n")
    public void vipBtnClick(View view) {
        if (view.equals(_$_findCachedViewById(ViewIds.vipLayout1))) {
            curVipType = "永久会员";
            ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price1)).getText() + "  开通VIP");
            _$_findCachedViewById(ViewIds.vipLayout1).setSelected(true);
            _$_findCachedViewById(ViewIds.vipLayout2).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout3).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check1);
            _$_findCachedViewById(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            _$_findCachedViewById(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(_$_findCachedViewById(ViewIds.vipLayout2))) {
            curVipType = "年度会员";
            ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price2)).getText() + "  开通VIP");
            _$_findCachedViewById(ViewIds.vipLayout1).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout2).setSelected(true);
            _$_findCachedViewById(ViewIds.vipLayout3).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            _$_findCachedViewById(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check);
            _$_findCachedViewById(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view.equals(_$_findCachedViewById(ViewIds.vipLayout3))) {
            curVipType = "月度会员";
            ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price3)).getText() + "  开通VIP");
            _$_findCachedViewById(ViewIds.vipLayout1).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout2).setSelected(false);
            _$_findCachedViewById(ViewIds.vipLayout3).setSelected(true);
            _$_findCachedViewById(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            _$_findCachedViewById(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            _$_findCachedViewById(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view.equals(_$_findCachedViewById(ViewIds.openVip))) {
            if (UserManager.getInstance().isVip()) {
                showSuccessToast(_$_findCachedViewById(ViewIds.topBar), "您已经是会员了");
            } else {
                String curPrice = getPriceByVipType();
                if (TextUtils.isEmpty(curPrice)) {
                    showErrorToast(_$_findCachedViewById(ViewIds.topBar), "会员数据加载失败");
                } else {
                    // The server price string is read as a whole number and scaled by 100, so "98"
                    // becomes 9800. A string that is not an integer makes parseInt throw.
                    int price = Integer.parseInt(curPrice) * 100;
                    startWechatPay(price);
                }
            }
        } else if (view.equals(_$_findCachedViewById(ViewIds.privacyPolicy))) {
            PrivacyActivity.Companion.start(this, 2);
        }
    }

    /**
     * Linear search returning the price of the first goods entry whose product name equals
     * curVipType, or null when none matches or the list is empty.
     */
    private String getPriceByVipType() {
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel data = vipList.get(i);
            if (curVipType.equals(data.getProductName())) {
                return data.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Queries tier prices with a loading dialog shown. The request is bound through RxLife.toMain,
     * so the consumers run on the main thread and stop with the activity's lifecycle.
     */
    private void loadVipList() {
        showLoadingDialog("请稍后...");
        RxHttp.postForm("api/queryVipPriceByKey")
                .add("key", "WX_APP_ID_PLACEHOLDER")
                .asClass(VipConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<VipConfigModel>() {
                    @Override
                    public void accept(VipConfigModel apiModel) throws Throwable {
                        // Only a 200 response is handled here. Prices are refreshed only when the
                        // accumulated list holds exactly three goods; an empty, null or
                        // differently sized list shows the failure dialog.
                        if (apiModel.getCode() == 200) {
                            Collection<VipGoodsModel> tmpList = apiModel.getObj();
                            if (tmpList != null && !tmpList.isEmpty()) {
                                vipList.addAll(tmpList);
                                if (vipList.size() == 3) {
                                    refreshPriceViews();
                                } else {
                                    showLoadFailedDialog();
                                }
                            } else {
                                showLoadFailedDialog();
                            }
                            dismissLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A network or parsing error closes the loading dialog and offers the same
                    // exit/retry choice.
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        dismissLoadingDialog();
                        showLoadFailedDialog();
                    }
                });
    }

    /**
     * Builds a non-cancelable dialog, so the user must either leave the screen with the first
     * action or call loadVipList again with the second.
     */
    private void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("会员数据加载失败");
        dialogBuilder.setCancelable(false);
        dialogBuilder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        dialogBuilder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                loadVipList();
            }
        });
        dialogBuilder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Routes each goods entry into the name, price and original-price views of its slot by product
     * name, prefixing prices with "¥"; names matching no slot are skipped. It then rebuilds the
     * pay button label from the selected tier's price view, so the label carries the "¥" text set
     * just above.
     */
    @SuppressLint("SetTextI18n")
    private void refreshPriceViews() {
        for (int i = 0; i < vipList.size(); i++) {
            VipGoodsModel model = vipList.get(i);
            String name = model.getProductName();
            if (name != null) {
                switch (name) {
                    case "永久会员":
                        ((TextView) _$_findCachedViewById(ViewIds.name1)).setText(model.getProductName());
                        ((TextView) _$_findCachedViewById(ViewIds.price1)).setText("¥" + model.getProductPrice());
                        ((TextView) _$_findCachedViewById(ViewIds.originalPrice1)).setText("¥" + model.getProductOriginalPrice());
                        break;
                    case "年度会员":
                        ((TextView) _$_findCachedViewById(ViewIds.name2)).setText(model.getProductName());
                        ((TextView) _$_findCachedViewById(ViewIds.price2)).setText("¥" + model.getProductPrice());
                        ((TextView) _$_findCachedViewById(ViewIds.originalPrice2)).setText("¥" + model.getProductOriginalPrice());
                        break;
                    case "月度会员":
                        ((TextView) _$_findCachedViewById(ViewIds.name3)).setText(model.getProductName());
                        ((TextView) _$_findCachedViewById(ViewIds.price3)).setText("¥" + model.getProductPrice());
                        ((TextView) _$_findCachedViewById(ViewIds.originalPrice3)).setText("¥" + model.getProductOriginalPrice());
                        break;
                    default:
                        break;
                }
            }
        }
        switch (curVipType) {
            case "永久会员":
                ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price1)).getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price2)).getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView) _$_findCachedViewById(ViewIds.openVip)).setText(((TextView) _$_findCachedViewById(ViewIds.price3)).getText() + "  开通VIP");
                break;
            default:
                break;
        }
    }

    /**
     * Creates an order number, builds the payment model for the selected tier, and starts the
     * unified order. The description joins the tier's displayed name and the app name with "-".
     * Any failure while preparing ends the activity with a toast.
     */
    private void startWechatPay(int price) {
        String orderNo = createOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WechatModel wechatModel = null;
        // A curVipType matching none of the cases leaves wechatModel null, which is caught below.
        switch (curVipType) {
            case "永久会员":
                wechatModel = new WechatModel(orderNo,
                        String.valueOf(price), ((TextView) _$_findCachedViewById(ViewIds.name1)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(), "https://www.baidu.com/");
                break;
            case "年度会员":
                wechatModel = new WechatModel(
                        orderNo,
                        String.valueOf(price), ((TextView) _$_findCachedViewById(ViewIds.name2)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(), "https://www.baidu.com/");
                break;
            case "月度会员":
                wechatModel = new WechatModel(
                        orderNo,
                        String.valueOf(price), ((TextView) _$_findCachedViewById(ViewIds.name3)).getText() + "-" + getString(R.string.app_name),
                        getAppPackageName(), "https://www.baidu.com/");
                break;
        }
        if (wechatModel == null) {
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showLoadingDialog("正在支付，请稍后...");
        // Restores the full retry budget so each new payment gets three follow-up attempts at
        // updateVip.
        retryCount = 3;
        // The result comes back through WechatPayCallback, which carries this order number so the
        // backend update reports the same order that was paid.
        WechatPayTools.wechatPayUnifyOrder(
                this,
                "WX_APP_ID_PLACEHOLDER",
                "WX_MCH_ID_PLACEHOLDER",
                "WX_API_KEY_PLACEHOLDER",
                wechatModel,
                new WechatPayCallback(this, orderNo)
        );
    }

    /**
     * Stores the updated user, turns ads off globally through AdConfig, and returns RESULT_OK to
     * the caller before closing.
     */
    private void onVipOpenSuccess(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adEnabled = false;
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Decremented by both update callbacks before each delayed retry. Starting from 3, one payment
     * can trigger at most four updateVip calls spaced one second apart.
     */
    private int retryCount = 3;

    /**
     * Static holder of the activity and order number; onCallback only posts the result to the UI
     * thread because the payment result may arrive on another thread.
     */
    private static class WechatPayCallback implements OnRequestListener {

        private final VipActivity vipActivity;
        private final String orderNo;

        WechatPayCallback(VipActivity vipActivity, String orderNo) {
            this.vipActivity = vipActivity;
            this.orderNo = orderNo;
        }

        @Override
        public void onCallback(int ret, String msg) {
            vipActivity.runOnUiThread(new WechatPayResultRunnable(this, ret, msg));
        }
    }

    /**
     * Runs on the UI thread. Code 0 moves on to the backend update with the stored order number;
     * any other code closes the loading dialog and shows the payment message as an error.
     */
    private static class WechatPayResultRunnable implements Runnable {
        private final WechatPayCallback callback;
        private final int ret;
        private final String msg;

        WechatPayResultRunnable(WechatPayCallback callback, int ret, String msg) {
            this.callback = callback;
            this.ret = ret;
            this.msg = msg;
        }

        @Override
        public void run() {
            if (ret == 0) { //支付成功回调
                callback.vipActivity.retryUpdateVip(callback.orderNo);
            } else {
                callback.vipActivity.dismissLoadingDialog();
                callback.vipActivity.showErrorToast(callback.vipActivity._$_findCachedViewById(ViewIds.topBar), msg);
            }
        }
    }

    /**
     * Posted with a one second delay by VipUpdateSuccessCallback to repeat the update with the
     * same order number.
     */
    private static class RetryUpdateVipRunnable implements Runnable {

        private final VipUpdateSuccessCallback callback;

        RetryUpdateVipRunnable(VipUpdateSuccessCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.vipActivity.retryUpdateVip(callback.orderNo);
        }
    }

    /**
     * Handles the updateVip response.
     */
    private static class VipUpdateSuccessCallback<T> implements Consumer<ApiModel> {

        final VipActivity vipActivity;
        final String orderNo;

        VipUpdateSuccessCallback(VipActivity vipActivity, String orderNo) {
            this.vipActivity = vipActivity;
            this.orderNo = orderNo;
        }

        @Override
        public void accept(ApiModel apiModel) throws Throwable {
            vipActivity.dismissLoadingDialog();
            User user;
            // On 200 the user comes from the response, and the locally stored password is copied
            // onto it so that saving it in onVipOpenSuccess keeps the login credentials.
            if (apiModel.getCode() == 200) {
                user = apiModel.getObj();
                user.setPassword(UserManager.getInstance().getCurUser().getPassword());
            } else {
                // A non-200 reply spends one retry and schedules another attempt one second later
                // through the top bar's handler, without finishing the purchase yet.
                if (vipActivity.retryCount > 0) {
                    vipActivity.retryCount--;
                    vipActivity._$_findCachedViewById(ViewIds.topBar).postDelayed(new RetryUpdateVipRunnable(this), 1000L);
                    return;
                } else {
                    // Once retries run out, the current local user is marked VIP with the selected
                    // tier code and order number, and flagged with setOpenVipFaild. It then still
                    // passes through onVipOpenSuccess, since the payment itself already succeeded.
                    vipActivity.dismissLoadingDialog();
                    user = UserManager.getInstance().getCurUser();
                    user.setIsVip(1);
                    user.setVipType(VipTypeConverter.toVipTypeCode(vipActivity.curVipType));
                    user.setOrderNo(orderNo);
                    user.setOpenVipFaild(true);
                }
            }
            vipActivity.onVipOpenSuccess(user);
        }
    }

    /**
     * Posted with a delay by VipUpdateErrorCallback to repeat the update with the same order
     * number.
     */
    private static class RetryUpdateVipErrorRunnable implements Runnable {

        private final VipUpdateErrorCallback callback;

        RetryUpdateVipErrorRunnable(VipUpdateErrorCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.vipActivity.retryUpdateVip(callback.orderNo);
        }
    }

    /**
     * Handles a failed updateVip request with the same retry budget and the same local fallback as
     * VipUpdateSuccessCallback's non-200 branch.
     */
    private static class VipUpdateErrorCallback<T> implements Consumer<Throwable> {

        final VipActivity vipActivity;
        final String orderNo;

        VipUpdateErrorCallback(VipActivity vipActivity, String orderNo) {
            this.vipActivity = vipActivity;
            this.orderNo = orderNo;
        }

        @Override
        public void accept(Throwable throwable) throws Throwable {
            vipActivity.dismissLoadingDialog();
            User user;
            // Each error spends one retry and schedules another attempt after one second; the
            // dialog closed above is not reopened for the retry.
            if (vipActivity.retryCount > 0) {
                vipActivity.retryCount--;
                vipActivity._$_findCachedViewById(ViewIds.topBar).postDelayed(
                        new RetryUpdateVipErrorRunnable(this), 1000L);
            } else {
                vipActivity.dismissLoadingDialog();
                user = UserManager.getInstance().getCurUser();
                user.setIsVip(1);
                user.setVipType(VipTypeConverter.toVipTypeCode(vipActivity.curVipType));
                user.setOrderNo(orderNo);
                user.setOpenVipFaild(true);
                vipActivity.onVipOpenSuccess(user);
            }
        }
    }

    /**
     * Reports the paid order to the backend using the current user's username and password and the
     * code VipTypeConverter gives for curVipType. Results go to the two callbacks, which may call
     * this method again.
     */
    private void retryUpdateVip(String orderNo) {
        RxHttp.postForm("api/updateVip")
                .add("appid", "APP_ID_PLACEHOLDER")
                .add("username", UserManager.getInstance().getCurUser().getUsername())
                .add("psw", UserManager.getInstance().getCurUser().getPassword())
                .add("vipType", VipTypeConverter.toVipTypeCode(curVipType))
                .add("orderNo", orderNo)
                .asClass(ApiModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new VipUpdateSuccessCallback<>(this, orderNo),
                        new VipUpdateErrorCallback<>(this, orderNo));
    }

    /**
     * Reads the package name through PackageManager for the current context; if the lookup throws,
     * the trace is printed and null is returned.
     */
    private String getAppPackageName() {
        String pkg = null;
        try {
            PackageManager packageManager = App.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(App.getContext().getPackageName(), 0);
            pkg = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * Builds an order number from the current time in milliseconds, a four-digit random part and
     * the channel string, for example "1700000000000_4821_" followed by the channel.
     */
    private String createOrderNo() {
        // Math.random() is in [0,1), so the value times 9 plus 1 lies in [1,10), and times 1000
        // truncates to 1000–9999, always four digits.
        int random = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + random + "_" + getString(R.string.channel);
    }

}
