/*
 * Callback contract for VipAdDialog: already a VIP, or the ad button tapped.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

public interface VipAdDialogListener {

    void onAlreadyVip();

    void onAdWatched();
}
