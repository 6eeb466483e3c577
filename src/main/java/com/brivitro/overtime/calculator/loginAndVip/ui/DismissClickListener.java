/*
 * Stateless dialog action listener that just dismisses whichever dialog was clicked, so the one
 * INSTANCE is reused across dialogs.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissClickListener implements QMUIDialogAction.ActionListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();


    @Override
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }

}
