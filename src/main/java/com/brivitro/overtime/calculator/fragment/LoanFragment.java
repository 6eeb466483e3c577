/*
 * Collects mortgage inputs and passes them to the loan details screen. onFirstShow runs
 * initDefaults and then bindListeners. The listeners keep yearsIndex, ratioIndex and interestWay
 * in step with the picked labels. They also recompute the rate field through refreshInterestRate
 * and the loan amount through refreshTotal. The calculate button only checks that a total is
 * entered and calls showAdIfDue; onAdClosed then reads the shown loan amount, term, rate and first
 * repayment month into a CalculateModel and starts LoanDetailsActivity.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.LoanDetailsActivity;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.entity.CalculateModel;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.brivitro.overtime.calculator.util.Utils;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;
import me.dkzwm.widget.fet.MaskNumberEditText;

public final class LoanFragment extends AdBaseFragment {

  /**
   * Maps view ids to views found under the current root view; emptied in onDestroyView so views
   * from a destroyed hierarchy are not reused.
   */
  private HashMap viewCache;

  private List<String> mortgageYears = new ArrayList();
  /**
   * Starts at 19, which gives a 240-month term in onAdClosed and matches the 0.0490 default rate
   * set in initDefaults; it must be a valid position in mortgageYears for the picker's default.
   */
  private int yearsIndex = 19;

  private List<String> downPaymentRatios = new ArrayList();
  private int ratioIndex;
  /**
   * 0 uses the presets of the first rate option and any other value the second; the first option
   * is shown as selected at start to match the default 0.
   */
  private int interestWay;

  /**
   * Does nothing while the total is empty. Strips "%" from the ratio label and divides by 100,
   * then subtracts total × ratio from the total. Example: 100 and "30%" give 0.3, a 30 down
   * payment, and 70 shown; 55 at 30% shows 38.5, unrounded.
   */
  private final void refreshTotal() {
    if (((EditText) findCachedView(ViewIds.et_total)).length() > 0) {
      TextView tv_down_payment_ratio = (TextView) findCachedView(ViewIds.tv_down_payment_ratio);
      String ratio = BigDecimalUtil.div(tv_down_payment_ratio.getText().toString().replace("%", ""), "100");
      EditText et_total = (EditText) findCachedView(ViewIds.et_total);
      String downPayment = BigDecimalUtil.mul(et_total.getText().toString(), ratio);
      TextView tv_calculate_total = (TextView) findCachedView(ViewIds.tv_calculate_total);
      EditText et_total2 = (EditText) findCachedView(ViewIds.et_total);
      tv_calculate_total.setText(BigDecimalUtil.sub(et_total2.getText().toString(), downPayment));
    }

  }

  // Picks the preset annual rate for the selected rate type and term.
  @SuppressLint("SetTextI18n")
  private final void refreshInterestRate() {

    MaskNumberEditText et_interest_rate = (MaskNumberEditText) findCachedView(ViewIds.et_interest_rate);
    // First option: yearsIndex 0 gives 0.0435, indexes 1 to 4 give 0.0475, and 5 or more give
    // 0.0490. The field shows the rate times 100, so 0.0490 appears as 4.9 percent.
    if (this.interestWay == 0) {
      String rate = "0.0490";
      int increment = this.yearsIndex;
      if (increment == 0) {
        rate = "0.0435";
      } else if (increment < 5) {
        rate = "0.0475";
      }
      et_interest_rate.setText(BigDecimalUtil.mul(rate, "100"));
      return;
    }
    // Second option: indexes below 5 give 0.0370 and the rest 0.0460. Picking a rate type or term
    // therefore replaces any rate the user typed.
    et_interest_rate.setText(BigDecimalUtil.mul(this.yearsIndex < 5 ? "0.0370" : "0.0460", "100"));
  }

  /**
   * Fills both picker lists and sets the starting rate and first repayment month. The 0.0490 rate
   * equals what refreshInterestRate picks for the first option at yearsIndex 19, so the defaults
   * agree without calling it.
   */
  @SuppressLint("SetTextI18n")
  private final void initDefaults() {
    List<String> mortgageYearsList = Utils.getMortgageYearsList();
    this.mortgageYears = mortgageYearsList;
    List<String> downPaymentRatioList = Utils.getDownPaymentRatioList();
    this.downPaymentRatios = downPaymentRatioList;

    ((MaskNumberEditText) findCachedView(ViewIds.et_interest_rate)).setText(BigDecimalUtil.mul("0.0490", "100"));
    TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
    // The yyyy-MM form matters: the date picker's click handler splits this text on "-" to get its
    // starting year and month.
    tv_first_repayment_time.setText(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM"));
  }

  @SuppressLint("SetTextI18n")
  private final void bindListeners() {

    ((TextView) findCachedView(ViewIds.tv_first_repayment_time)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        DatePicker picker = new DatePicker(activity);
        TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
        CharSequence text = tv_first_repayment_time.getText();
        // "2030-07" yields year 2030 and month 7, with the day fixed at 1; text not in yyyy-MM
        // form makes parseInt throw.
        int year = Integer.parseInt(StringsKt.split(text, new String[]{"-"}, false, 0).get(0));
        TextView tv_first_repayment_time2 = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
        CharSequence text2 = tv_first_repayment_time2.getText();
        DateEntity defaultDate = DateEntity.target(year,
                Integer.parseInt(StringsKt.split(text2, new String[]{"-"}, false, 0).get(1)), 1);

        DateWheelLayout layout = picker.getWheelLayout();
        layout.setDateMode(1);
        layout.setDateFormatter(new UnitDateFormatter());
        // Months can be picked from today up to three years ahead.
        layout.setRange(DateEntity.today(), DateEntity.yearOnFuture(3));
        layout.setDefaultValue(defaultDate);
        picker.setOnDatePickedListener(new OnDatePickedListener() {
          @Override
          public final void onDatePicked(int year, int month, int day) {
            // Pads one-digit months, so 7 becomes "07" and the label stays in the yyyy-MM form the
            // next click parses.
            String mm = month > 9 ? String.valueOf(month) : "0" + month;
            TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
            tv_first_repayment_time.setText(year + "-" + mm);
          }
        });
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
      }
    });


    ((TextView) findCachedView(ViewIds.tv_mortgage_years)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        OptionPicker picker = new OptionPicker(activity);
        picker.setData(mortgageYears);
        picker.setDefaultPosition(yearsIndex);
        picker.setOnOptionPickedListener(new OnOptionPickedListener() {
          @Override
          public final void onOptionPicked(int index, Object t) {
            TextView tv_mortgage_years = (TextView) findCachedView(ViewIds.tv_mortgage_years);
            tv_mortgage_years.setText(t.toString());
            // Storing the index lets the next opening start on this term and drives both the
            // preset rate and the month count in onAdClosed.
            yearsIndex = index;
            refreshInterestRate();
          }
        });
        picker.show();
      }
    });

    ((TextView) findCachedView(ViewIds.tv_down_payment_ratio)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        OptionPicker picker = new OptionPicker(activity);
        picker.setData(downPaymentRatios);
        picker.setDefaultPosition(ratioIndex);
        picker.setOnOptionPickedListener(new OnOptionPickedListener() {
          @Override
          public final void onOptionPicked(int index, Object t) {
            TextView tv_down_payment_ratio = (TextView) findCachedView(ViewIds.tv_down_payment_ratio);
            tv_down_payment_ratio.setText(t.toString());
            // refreshTotal re-reads the new label, so the loan amount follows the chosen ratio at
            // once.
            ratioIndex = index;
            refreshTotal();
          }
        });
        picker.show();
      }
    });

    TextView tv_interest_rate_way_1 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_1);
    tv_interest_rate_way_1.setSelected(true);

    ((TextView) findCachedView(ViewIds.tv_interest_rate_way_1)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Sets the mode before refreshInterestRate reads it, then flips the selected states so
        // only one option appears chosen.
        interestWay = 0;
        refreshInterestRate();
        TextView tv_interest_rate_way_1 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_1);
        tv_interest_rate_way_1.setSelected(true);
        TextView tv_interest_rate_way_2 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_2);
        tv_interest_rate_way_2.setSelected(false);
      }
    });
    ((TextView) findCachedView(ViewIds.tv_interest_rate_way_2)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        interestWay = 1;
        refreshInterestRate();
        TextView tv_interest_rate_way_1 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_1);
        tv_interest_rate_way_1.setSelected(false);
        TextView tv_interest_rate_way_2 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_2);
        tv_interest_rate_way_2.setSelected(true);
      }
    });

    ((EditText) findCachedView(ViewIds.et_total)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs on every edit. When the field becomes empty refreshTotal does nothing, so the last
        // loan amount stays on screen.
        refreshTotal();
      }
    });

    ((ImageButton) findCachedView(ViewIds.btn_calculate)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // An empty total stops here with a toast. The details page is opened from onAdClosed, not
        // from this handler.
        if (((EditText) findCachedView(ViewIds.et_total)).length() == 0) {
          ToastUtils.showShort("请输入房贷总额");
        } else {
          showAdIfDue();
        }
      }
    });

  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_sy_loans;
  }

  @Override
  protected void onFirstShow() {
    initDefaults();
    bindListeners();
  }

  @Override
  protected void onAdClosed() {
    super.onAdClosed();
    ((ImageButton) findCachedView(ViewIds.btn_calculate)).post(new Runnable() {
      @Override
      public final void run() {
        TextView tv_calculate_total = (TextView) findCachedView(ViewIds.tv_calculate_total);
        // The shown amount is scaled by 10000 and requested with 0 as the last argument, e.g. 38.5
        // becomes 385000; Long.parseLong needs the result without a decimal point.
        String totalStr = BigDecimalUtil.mul(tv_calculate_total.getText().toString(), "10000", 0);
        long total = Long.parseLong(totalStr);
        // Term in months from the term index: index 19 gives 12 × 20 = 240.
        int time = 12 * (yearsIndex + 1);
        MaskNumberEditText et_interest_rate = (MaskNumberEditText) findCachedView(ViewIds.et_interest_rate);
        // The rate is passed as the field's text, still in percent form such as 4.9.
        String rate = String.valueOf(et_interest_rate.getText());
        TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
        CalculateModel calculateModel = new CalculateModel(total, time, rate, tv_first_repayment_time.getText().toString());

        LoanDetailsActivity.Companion.startActivity(context, calculateModel);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  /**
   * Only empties the map; the next findCachedView call fills it again from the current root view.
   */
  public void clearViewCache() {
    HashMap map = this.viewCache;
    if (map != null) {
      map.clear();
    }
  }

  // Looks up a view by id and caches it until the view is destroyed.
  public View findCachedView(int id) {
    // Created lazily, so lookups before the first call still work.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View cachedView = (View) this.viewCache.get(id);
    if (cachedView == null) {
      View rootView = getView();
      // Before the view is created or after it is destroyed this returns null. Callers cast and
      // use the result directly, so they must run only while the view exists.
      if (rootView == null) {
        return null;
      }
      cachedView = rootView.findViewById(id);
      // An id with no matching view stores null, which the next call treats as a miss and looks up
      // again.
      this.viewCache.put(id, cachedView);
    }
    return cachedView;
  }
}
