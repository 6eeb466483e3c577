/*
 * Holds the customer-service QQ shown to users and records privacy consent with the UMConfigure
 * analytics SDK.
 */
package com.brivitro.overtime.calculator.manager;

import com.brivitro.overtime.calculator.App;
import com.umeng.commonsdk.UMConfigure;

/**
 * Set-up that waits for the user's consent: LauncherActivity opens only after the privacy dialog
 * was agreed to, and calls init before its config request.
 */
public final class AppBootstrap {

    /**
     * Shown on the About page.
     */
    public static final String customerServiceQq = "YOUR_SERVICE_QQ";

    private AppBootstrap() {
    }

    /**
     * App only pre-initialises the analytics SDK; the consent given here lets LauncherActivity
     * start it in full later.
     */
    public static void init() {
        // true reports that the privacy policy was granted, given with the application context
        // that App supplies.
        UMConfigure.submitPolicyGrantResult(App.getContext(), true);
    }
}
