/*
 * Compound title bar that inflates its own layout and hands the month text and both arrow images
 * to its screen. It does no month arithmetic itself. The screen reads getTime, works out the
 * neighbouring month, calls setTime and attaches its own listeners to the arrows.
 */
package com.brivitro.overtime.calculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * Title bar of the month ledger: the shown month ("yyyy-MM") between a previous-month and a
 * next-month arrow.
 */
public class MonthTitleView extends FrameLayout {
    private final TextView tvTime;
    private final ImageView ivArrowLeft;
    private final ImageView ivArrowRight;

    public MonthTitleView(Context context) {
        this(context, null);
    }

    public MonthTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated views inside this FrameLayout, so the findViewById
        // calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.view_month_title, this, true);
        tvTime = findViewById(R.id.tv_time);
        ivArrowLeft = findViewById(R.id.iv_arrow_left);
        ivArrowRight = findViewById(R.id.iv_arrow_right);
    }

    public void setTime(String time) {
        tvTime.setText(time);
    }

    /**
     * Returns exactly the text last set, so a caller that parses it depends on having set it in
     * the format it expects.
     */
    public String getTime() {
        return tvTime.getText().toString();
    }

    public ImageView getIvArrowLeft() {
        return ivArrowLeft;
    }

    public ImageView getIvArrowRight() {
        return ivArrowRight;
    }

    /** Moves the bar below the status bar, which the screens draw under. */
    public void setTopMargin() {
        // getLayoutParams is null until the view is attached, and the cast needs a parent whose
        // params support margins, so call this only after attaching.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = QMUIStatusBarHelper.getStatusbarHeight(getContext());
        // The params must be set again for the new margin to cause a relayout.
        setLayoutParams(params);
    }
}
