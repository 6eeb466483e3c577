/*
 * Dialog that asks for an amount and passes it to the listener only when the field is not empty.
 * The caller supplies the title. Cancel just dismisses without telling the listener.
 */
package com.brivitro.overtime.calculator.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;

/**
 * Asks for a custom hourly amount; the title is the picked wheel item.
 */
public class OvertimeDialog extends Dialog {
    private final String title;
    private final OnClickBottomListener listener;

    public OvertimeDialog(Context context, String title, OnClickBottomListener listener) {
        // The layout is set only in onCreate, so the title and input views exist only once the
        // dialog is shown.
        super(context, R.style.CustomDialog);
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overtime);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        final EditText etWage = findViewById(R.id.et_wage);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            String wage = etWage.getText().toString();
            // An empty amount would be saved as a rate that cannot be multiplied.
            if (TextUtils.isEmpty(wage)) {
                ToastUtils.showShort("请输入金额");
                return;
            }
            dismiss();
            // The text is passed on unparsed; the only check is for emptiness, so any parsing is
            // left to the listener.
            listener.onPositiveClick(wage);
        });
    }

    public interface OnClickBottomListener {
        /** The typed amount, a plain decimal number. */
        void onPositiveClick(String wage);
    }
}
