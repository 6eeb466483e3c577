package com.brivitro.overtime.calculator.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * It holds no state, so one shared instance serves every dialog. It only dismisses.
 */
final class DismissClickListener implements c.b {
    public static final DismissClickListener INSTANCE = new DismissClickListener();


    @Override
    public void a(b dialog, int index) {
        dialog.dismiss();
    }

}
