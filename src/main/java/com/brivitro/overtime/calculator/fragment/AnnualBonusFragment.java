/*
 * Year-end bonus tax calculator with two modes chosen by the constructor type. Type 0 turns an
 * entered bonus into its tax and net amount, and any other value turns an entered tax back into
 * the bonus. The calculate button only validates the input and sets confirmedType before calling
 * showAdIfDue; the figures are written in onAdClosed, and only when confirmedType matches this
 * page's type. Both directions use seven rate and deduction pairs chosen by the bonus divided by
 * 12. findChildView caches view lookups until onDestroyView.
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

public final class AnnualBonusFragment extends AdBaseFragment {
  public AnnualBonusFragment(int type) {
    this.type = type;
    confirmedType = -1;
    lastAmount = "";
  }

  /**
   * Maps view ids to views found under getView(). It is emptied in onDestroyView so views from a
   * destroyed hierarchy are not returned later.
   */
  private HashMap<Integer, View> viewCache;

  private final int type;

  /**
   * Starts at -1, so onAdClosed computes nothing until this page's calculate button has passed
   * validation.
   */
  private int confirmedType;

  /**
   * Holds the bonus derived by the most recent isInBracket call. The reverse path reads it right
   * after the check that returned true.
   */
  private String lastAmount;

  // Each bracket check derives the bonus from the given tax and tests
  // whether its monthly share falls into that bracket.
  private final boolean isInBracket1(String wage) {
    // Example: a tax of 300 gives 300 / 0.03 = 10000.00, and 10000.00 / 12 = 833.33 is at most
    // 3000, so this bracket holds with a bonus of 10000.00.
    lastAmount = BigDecimalUtil.div(wage, "0.03", 2).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    return Double.parseDouble(monthPay) <= 3000 ? true : false;
  }

  private final boolean isInBracket2(String wage) {
    // Inverts computeTax's tax = bonus × 0.10 − 210. For a tax of 5000, (5000 + 210) / 0.10 =
    // 52100.00, and 52100.00 / 12 ≈ 4341.67 lies in (3000, 12000], so the bonus is 52100.00.
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "210"),
            "0.10",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 3000 && monthMoney <= 12000;
  }

  private final boolean isInBracket3(String wage) {
    // Each later check inverts its matching computeTax line the same way: it adds that deduction,
    // divides by that rate, and accepts only if the monthly share lands in that bracket's own
    // range.
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "1410"),
            "0.20",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 12000 && monthMoney <= 25000;
  }

  private final boolean isInBracket4(String wage) {
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "2660"),
            "0.25",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 25000 && monthMoney <= 35000;
  }

  private final boolean isInBracket5(String wage) {
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "4410"),
            "0.30",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 35000 && monthMoney <= 55000;
  }

  private final boolean isInBracket6(String wage) {
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "7160"),
            "0.35",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 55000 && monthMoney <= 80000;
  }

  private final boolean isInBracket7(String wage) {
    lastAmount = BigDecimalUtil.div(
            BigDecimalUtil.add(wage, "15160"),
            "0.45",
            2
    ).toString();
    String monthPay = BigDecimalUtil.div(lastAmount, "12", 2);
    double monthMoney = Double.parseDouble(monthPay);
    return monthMoney > 80000 ? true : false;
  }

  /**
   * Picks the rate and deduction from monthPay, the bonus divided by 12, and applies them to the
   * whole bonus. For 10000, monthPay 833.33 falls in the first range and the tax is 10000 × 0.03 =
   * 300.
   */
  private final double computeTax(double money, double monthPay) {
    String result;
    // The ranges are contiguous and tested in order, so every monthPay, zero or negative included,
    // picks exactly one branch, with the last taking anything above 80000.
    if (monthPay <= 3000) {
      result = BigDecimalUtil.mul(String.valueOf(money), "0.03");
    } else if (monthPay > 3000 && monthPay <= 12000) {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.10"
              ),
              "210"
      );
    } else if (monthPay > 12000 && monthPay <= 25000) {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.20"
              ),
              "1410"
      );
    } else if (monthPay > 25000 && monthPay <= 35000) {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.25"
              ),
              "2660"
      );
    } else if (monthPay > 35000 && monthPay <= 55000) {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.30"
              ),
              "4410"
      );
    } else if (monthPay > 55000 && monthPay <= 80000) {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.35"
              ),
              "7160"
      );
    } else {
      result = BigDecimalUtil.sub(
              BigDecimalUtil.mul(
                      String.valueOf(money),
                      "0.45"
              ),
              "15160"
      );
    }
    return Double.parseDouble(result);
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
    MaskNumberEditText et = (MaskNumberEditText) findChildView(R.id.et_wage);
    // The labels and hint follow the mode, and the result line reads zero until a calculation
    // runs.
    if (type == 0) {
      tv1.setText("应发年终奖 (元)");
      et.setHint("请输入应发年终奖");
      tv2.setText("应缴纳个税：0.00元");
    } else {
      tv1.setText("缴纳个税 (元)");
      et.setHint("请输入缴纳个税");
      tv2.setText("应发年终奖：0.00元");
    }
    ((ImageButton) findChildView(R.id.ib_calculate)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // An empty field only shows a mode-specific prompt, and showAdIfDue is not called.
        if (((MaskNumberEditText) findChildView(R.id.et_wage)).length() == 0) {
          ToastUtils.showShort(type == 0 ? "请输入应发年终奖" : "请输入缴纳个税");
        } else {
          confirmedType = type;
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
        boolean bracket1;
        boolean bracket2;
        boolean bracket3;
        boolean bracket4;
        boolean bracket5;
        boolean bracket6;
        boolean bracket7;
        String s;
        if (confirmedType == type) {
          MaskNumberEditText et = (MaskNumberEditText) findChildView(R.id.et_wage);
          // Commas are removed before the text reaches BigDecimalUtil and Double.parseDouble.
          String wage = String.valueOf(et.getText()).replace(",", "");
          double money;
          double tax;
          StringBuilder builder;
          String str;
          TextView textView;
          if (type == 0) {
            // Forward mode: for 10000 the monthly share is 833.33, the tax is 300 and the net
            // bonus is 10000 − 300. The tax is printed from a double, so its format follows
            // Double.toString.
            String monthWage = BigDecimalUtil.div(wage, "12", 2);
            money = Double.parseDouble(wage);
            tax = computeTax(money, Double.parseDouble(monthWage));
            textView = (TextView) findChildView(R.id.tv_2);
            textView.setText("应缴纳个税：" + tax + " 元");
            textView = (TextView) findChildView(R.id.tv_3);
            builder = new StringBuilder();
            builder.append("实发年终奖：");
            str = BigDecimalUtil.sub(wage, String.valueOf(tax)) + "元";
            builder.append(str);
            textView.setText(builder.toString());
          } else {
            // Brackets are tried lowest first and the first match wins. Each call overwrites
            // lastAmount, so s is read right after the check that succeeded. For a tax of 5000 the
            // first check fails (5000 / 0.03 / 12 ≈ 13888.89) and the second yields 52100.00,
            // shown with a net of 52100.00 − 5000 = 47100.00.
            bracket1 = isInBracket1(wage);
            if (bracket1) {
              s = lastAmount;
            } else {
              bracket2 = isInBracket2(wage);
              if (bracket2) {
                s = lastAmount;
              } else {
                bracket3 = isInBracket3(wage);
                if (bracket3) {
                  s = lastAmount;
                } else {
                  bracket4 = isInBracket4(wage);
                  if (bracket4) {
                    s = lastAmount;
                  } else {
                    bracket5 = isInBracket5(wage);
                    if (bracket5) {
                      s = lastAmount;
                    } else {
                      bracket6 = isInBracket6(wage);
                      if (bracket6) {
                        s = lastAmount;
                      } else {
                        bracket7 = isInBracket7(wage);
                        s = bracket7 ? lastAmount : "0.00";
                      }
                    }
                  }
                }
              }
            }

            textView = (TextView) findChildView(R.id.tv_2);
            textView.setText("应发年终奖：" + s + "元");
            textView = (TextView) findChildView(R.id.tv_3);
            builder = new StringBuilder();
            builder.append("实发年终奖：");
            // Uses lastAmount, the bonus from the bracket that matched. A tax that no bracket
            // gives shows 0.00 for both.
            str = ("0.00".equals(s) ? s : BigDecimalUtil.sub(lastAmount, wage)) + "元";
            builder.append(str);
            textView.setText(builder.toString());
          }
        }

      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  /**
   * Can also be called from outside to drop cached views early. Later lookups then search the view
   * tree again.
   */
  public void clearViewCache() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  // Looks up a child of the root view, caching it until the view is destroyed.
  public View findChildView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      View root = getView();
      // Before the view exists or after it is destroyed, getView() is null and nothing is cached.
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
