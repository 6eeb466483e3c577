/*
 * Runs a four-function calculator on BigDecimal text. initViews wires every child of the key grid
 * to onKey, and each key sends its own label, so the labels themselves are the commands. onKey
 * changes three pieces of state: the input text, the left operand with its operator, and the
 * showingResult flag. It calls apply to fold a finished number into left, then redraws the display
 * from that state after every key. clear resets all of it, and apply also calls it on division by
 * zero.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算器: digits, point, + − × ÷, equals and clear. Operators apply from left to right as they
 * are pressed, so 1 + 2 × 3 = gives 9; division keeps 10 places.
 */
public final class CalculatorActivity extends AdBaseActivity {
    // The number being typed, the left operand and its pending operator.
    private String input = "";
    /**
     * Null means no operator is pending, which holds after a clear or a result; while left is
     * non-null, operator holds the key that set it.
     */
    private BigDecimal left;
    private String operator;
    // After equals, input holds the result: an operator goes on from it, a digit starts anew.
    private boolean showingResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(ViewIds.topBarLayoutId);
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
        topBar.setTitle("计算器");
        // Each key sends its own label.
        ViewGroup keys = findViewById(R.id.gl_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Every child must be a TextView, or the click throws ClassCastException. Its text
            // must match the case strings in onKey exactly, including the Unicode − and × signs.
            keys.getChildAt(i).setOnClickListener(v -> onKey(((TextView) v).getText().toString()));
        }
        showBannerAd((FrameLayout) findViewById(ViewIds.flBannerContainer));
    }

    private void onKey(String key) {
        switch (key) {
            case "C":
                clear();
                break;
            case "=":
                // Equals does nothing without a pending operator or with nothing typed after it,
                // so "5 + =" leaves "5 +" on screen. A failed apply has already cleared
                // everything.
                if (left != null && !input.isEmpty() && apply()) {
                    // The result becomes the new input without trailing zeros, so 10 ÷ 4 = gives
                    // 2.5, not 2.5000000000.
                    input = plain(left);
                    left = null;
                    showingResult = true;
                }
                break;
            case "+":
            case "−":
            case "×":
            case "÷":
                // Without a number yet the left operand is 0, so "− 5 =" gives -5.
                if (left == null) {
                    left = input.isEmpty() ? BigDecimal.ZERO : new BigDecimal(input);
                } else if (!input.isEmpty() && !apply()) {
                    break;
                }
                operator = key;
                input = "";
                showingResult = false;
                break;
            default:
                if (showingResult) {
                    input = "";
                    showingResult = false;
                }
                // A digit replaces a lone 0 instead of following it, so 0 then 7 gives 7, not 07.
                if (!key.equals(".")) {
                    input = input.equals("0") ? key : input + key;
                } else if (!input.contains(".")) {
                    input = (input.isEmpty() ? "0" : input) + ".";
                }
        }
        TextView display = findViewById(R.id.tv_display);
        // The display shows the pending expression, e.g. "3 × 4". After equals left is null, so
        // only the result shows, and with no state at all it shows 0.
        String shown = (left == null ? "" : plain(left) + " " + operator + " ") + input;
        display.setText(shown.isEmpty() ? "0" : shown);
    }

    // Folds input into left with the pending operator; false (and all cleared) on division by 0.
    private boolean apply() {
        // input is never empty here because both callers check it first. It may end in a point,
        // e.g. "5.", which BigDecimal parses as 5.
        BigDecimal right = new BigDecimal(input);
        switch (operator) {
            case "+":
                left = left.add(right);
                break;
            case "−":
                left = left.subtract(right);
                break;
            case "×":
                left = left.multiply(right);
                break;
            // This branch is ÷, since onKey only ever stores one of the four operator labels in
            // operator.
            default:
                if (right.signum() == 0) {
                    clear();
                    ToastUtils.showShort("除数不能为0");
                    return false;
                }
                // Division keeps ten places rounded half up, so 2 ÷ 3 gives 0.6666666667.
                left = left.divide(right, 10, RoundingMode.HALF_UP);
        }
        return true;
    }

    private void clear() {
        input = "";
        left = null;
        operator = null;
        showingResult = false;
    }

    /**
     * stripTrailingZeros alone would turn 100 into 1E+2; toPlainString prints it as 100.
     */
    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
