/*
 * Computes labor-remuneration withholding in one of two directions, chosen by the constructor's
 * type, on an ad-backed screen. A click on the calculate button refuses empty input, records the
 * type in confirmedType and asks the base class for an ad. onAdClosed then posts the calculation
 * to the button's queue and fills tv_2 and tv_3. Child views come from findChildView, whose cache
 * lives until onDestroyView clears it.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;

import java.util.HashMap;

import me.dkzwm.widget.fet.MaskNumberEditText;

/**
 * 劳务报酬预扣预缴. Type 0 computes the tax withheld from a gross payment. Any other type computes
 * the gross payment from a given tax.
 */
public final class LaborRemunerationFragment extends AdBaseFragment {
  public LaborRemunerationFragment(int type) {
    this.type = type;
    // -1 means no calculation has been confirmed yet, so an ad closing before any click shows no
    // result.
    confirmedType = -1;
  }

  /**
   * Keyed by view id and created on first lookup.
   */
  private HashMap<Integer, View> viewCache;

  private final int type;

  /**
   * Set to type by a valid click and compared with type when the ad closes.
   */
  private int confirmedType;

  /**
   * Up to 4000 the taxable part is the payment less 800, above it 80% of the payment. It is
   * withheld at 20%, above 20000 at 30% less 2000, above 50000 at 40% less 7000. Example: 3000
   * gives 2200 and 440; 10000 gives 8000 and 1600; 30000 gives 24000 and 5200.
   */
  private String computeTax(String money) {
    // The boundary is inclusive, and at 4000 both rules give 3200, so the taxable part has no jump
    // there.
    String taxable = Double.parseDouble(money) <= 4000
            ? BigDecimalUtil.sub(money, "800")
            : BigDecimalUtil.mul(money, "0.80");
    double amount = Double.parseDouble(taxable);
    String tax;
    // A payment of 800 or less leaves a taxable part of zero or below, which owes nothing; for
    // example, 500 gives -300 and a tax of 0.
    if (amount <= 0) {
      tax = "0";
    } else if (amount <= 20000) {
      tax = BigDecimalUtil.mul(taxable, "0.20");
    } else if (amount <= 50000) {
      tax = BigDecimalUtil.sub(BigDecimalUtil.mul(taxable, "0.30"), "2000");
    } else {
      tax = BigDecimalUtil.sub(BigDecimalUtil.mul(taxable, "0.40"), "7000");
    }
    // mul strips trailing zeros, so dividing by 1 at scale 2 restores two places, rounded half up;
    // 440 becomes "440.00".
    return BigDecimalUtil.div(tax, "1", 2);
  }

  /**
   * Undoes computeTax range by range: the payments of 4000, 25000 and 62500 bear 640, 4000 and
   * 13000 of tax. Example: 440 gives 440 / 0.20 + 800 = 3000; 5200 gives (5200 + 2000) / 0.24 =
   * 30000.
   */
  private String computeIncome(String tax) {
    double amount = Double.parseDouble(tax);
    // Each boundary is the tax computeTax gives at a range edge, so the tax alone picks the range.
    // Above a payment of 4000 the taxable part is 80%, so the rates become 0.20×0.8 = 0.16,
    // 0.30×0.8 = 0.24 and 0.40×0.8 = 0.32.
    if (amount <= 640) {
      // A tax of 0 maps to "800.00", the largest payment that owes nothing.
      return BigDecimalUtil.add(BigDecimalUtil.div(tax, "0.20", 2), "800");
    } else if (amount <= 4000) {
      // Example: 1600 / 0.16 = 10000.00.
      return BigDecimalUtil.div(tax, "0.16", 2);
    } else if (amount <= 13000) {
      return BigDecimalUtil.div(BigDecimalUtil.add(tax, "2000"), "0.24", 2);
    }
    // At the edge tax of 13000 this gives 20000 / 0.32 = 62500.00, the same as the range above,
    // (13000 + 2000) / 0.24.
    return BigDecimalUtil.div(BigDecimalUtil.add(tax, "7000"), "0.32", 2);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_annual_bonus;
  }

  @SuppressLint("SetTextI18n")
  @Override
  protected void onFirstShow() {
    TextView tv1 = (TextView) findChildView(R.id.tv_1);
    TextView tv2 = (TextView) findChildView(R.id.tv_2);
    TextView tv3 = (TextView) findChildView(R.id.tv_3);
    MaskNumberEditText et = (MaskNumberEditText) findChildView(R.id.et_wage);
    if (type == 0) {
      tv1.setText("劳务报酬收入 (元)");
      et.setHint("请输入劳务报酬收入");
      tv2.setText("应缴纳个税：0.00元");
    } else {
      tv1.setText("缴纳个税 (元)");
      et.setHint("请输入缴纳个税");
      tv2.setText("税前劳务报酬：0.00元");
    }
    tv3.setText("税后劳务报酬：0.00元");
    ((ImageButton) findChildView(R.id.ib_calculate)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Only an empty field is refused here; the text is parsed later, when the ad closes.
        if (((MaskNumberEditText) findChildView(R.id.et_wage)).length() == 0) {
          ToastUtils.showShort(type == 0 ? "请输入劳务报酬收入" : "请输入缴纳个税");
        } else {
          confirmedType = type;
          // The result is filled in from onAdClosed, not here.
          showAdIfDue();
        }
      }
    });
  }

  @Override
  protected void onAdClosed() {
    super.onAdClosed();
    ((ImageButton) findChildView(R.id.ib_calculate)).post(new Runnable() {
      @Override
      public final void run() {
        // Results appear only after a click on this fragment has confirmed the input.
        if (confirmedType == type) {
          MaskNumberEditText et = (MaskNumberEditText) findChildView(R.id.et_wage);
          // Commas are removed so the masked text parses as a plain number.
          String amount = String.valueOf(et.getText()).replace(",", "");
          TextView tv2 = (TextView) findChildView(R.id.tv_2);
          TextView tv3 = (TextView) findChildView(R.id.tv_3);
          if (type == 0) {
            String tax = computeTax(amount);
            tv2.setText("应缴纳个税：" + tax + "元");
            // After-tax pay is the input less the rounded tax; for example, 3000 less 440.00 gives
            // 2560.00.
            tv3.setText("税后劳务报酬：" + BigDecimalUtil.sub(amount, tax) + "元");
          } else {
            String income = computeIncome(amount);
            tv2.setText("税前劳务报酬：" + income + "元");
            // After-tax pay is the derived gross less the entered tax; for example, 3000.00 less
            // 440 gives 2560.00.
            tv3.setText("税后劳务报酬：" + BigDecimalUtil.sub(income, amount) + "元");
          }
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cached views belong to the destroyed hierarchy, so the cache is dropped with it.
    clearViewCache();
  }

  public void clearViewCache() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  // Looks up a child of the root view, caching it until the view is destroyed.
  public View findChildView(int id) {
    // The map is cleared, not discarded, when the view is destroyed.
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      View root = getView();
      // Before the view exists, or after it is gone, this returns null and caches nothing.
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
