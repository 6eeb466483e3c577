/*
 * Non-cancelable dialog that offers a VIP purchase or, unless hideAd is set, an ad to watch
 * instead; showIfNotVip is the entry point that skips the dialog for VIP users. Outcomes are
 * reported through VipAdDialogListener, while buying goes to the purchase screen or, when not
 * logged in, to registration. Every button dismisses the dialog.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.util.UserManager;

public class VipAdDialog extends Dialog {

    private ImageView closeView;
    private ImageView buyView;
    private ImageView showAdView;

    public VipAdDialogListener listener;
    private final boolean hideAd;

    public VipAdDialog(Context context, VipAdDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    /**
     * Must run after setContentView in onCreate, otherwise findViewById finds no views.
     */
    private void initViews() {
        buyView = findViewById(R.id.buy);
        showAdView = findViewById(R.id.showAd);
        closeView = findViewById(R.id.close);

        if (hideAd) {
            showAdView.setVisibility(View.GONE);
        } else {
            showAdView.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListeners() {
        showAdView.setOnClickListener(this::onShowAdClick);
        buyView.setOnClickListener(this::onBuyClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    /**
     * Only the tap is reported; the dialog shows no ad itself. The shared lastAdShowTime is
     * stamped in milliseconds after the listener runs.
     */
    private void onShowAdClick(View view) {
        if (listener != null) {
            listener.onAdWatched();
        }
        AdBaseActivity.lastAdShowTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClick(View view) {
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * A VIP gets onAlreadyVip immediately with no dialog, so listener must be non-null in that
     * case.
     */
    public static void showIfNotVip(Context context, VipAdDialogListener listener, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            listener.onAlreadyVip();
        } else {
            new VipAdDialog(context, listener, hideAd).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        // Back and outside taps can't close it, so only the three buttons end the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initViews();
        setClickListeners();
    }
}
