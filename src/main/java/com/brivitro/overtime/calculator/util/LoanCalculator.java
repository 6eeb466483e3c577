/*
 * Builds repayment schedules from a CalculateModel's principal calculateTotal, its periods n, its
 * annual rate interestRate and its first repayment month. Each public method returns the rows and
 * also writes totalPayment and totalInterest back into the given model, so a caller reads those
 * after the call. Intermediate values use DECIMAL128, which keeps 34 significant digits.
 */
package com.brivitro.overtime.calculator.util;

import com.brivitro.overtime.calculator.entity.CalculateModel;
import com.brivitro.overtime.calculator.entity.MortgageModel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Month-by-month repayment schedules at the monthly rate (annual percent / 1200). Sums are carried
 * unrounded; each shown amount is rounded half up to 2 places.
 */
public class LoanCalculator {

    private static final MathContext MC = MathContext.DECIMAL128;

    private static BigDecimal monthlyRate(CalculateModel model) {
        // Example: 4.9 becomes 4.9 / 1200 ≈ 0.0040833, the monthly fraction.
        return new BigDecimal(model.interestRate).divide(new BigDecimal(1200), MC);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "yyyy-MM" of the month {@code offset} months after the first repayment month. */
    private static String monthOf(String first, int offset) {
        String[] parts = first.split("-");
        // Counts months from year 0 so that the month carries into the year. A first month of
        // November with offset 3 is 10 + 3 = 13 months past January, which lands in February of
        // the next year.
        int months = Integer.parseInt(parts[0]) * 12 + Integer.parseInt(parts[1]) - 1 + offset;
        return String.format("%04d-%02d", months / 12, months % 12 + 1);
    }

    private static MortgageModel row(BigDecimal interest, BigDecimal principal, BigDecimal balance,
                                     BigDecimal payment, String date) {
        MortgageModel item = new MortgageModel();
        item.lixi = money(interest);
        item.benjin = money(principal);
        // Clamped at zero, so a tiny negative left by rounded division shows as 0.00.
        item.shengyu = money(balance.max(BigDecimal.ZERO));
        item.yuegong = money(payment);
        item.date = date;
        return item;
    }

    /** Equal monthly payments: P·r·(1+r)^n / ((1+r)^n − 1), or P / n when the rate is 0. */
    public List<MortgageModel> calculateEqualPaymentSchedule(CalculateModel model) {
        List<MortgageModel> list = new ArrayList<>();
        int n = model.periods;
        BigDecimal principal = BigDecimal.valueOf(model.calculateTotal);
        BigDecimal r = monthlyRate(model);
        BigDecimal payment = BigDecimal.ZERO;
        // With n of 0 or less the payment stays 0 and no rows are made.
        if (n > 0) {
            // With a zero rate the annuity formula would divide by (1+0)^n − 1 = 0, so the
            // principal is split evenly instead.
            if (r.signum() == 0) {
                payment = principal.divide(BigDecimal.valueOf(n), MC);
            } else {
                BigDecimal pow = BigDecimal.ONE.add(r).pow(n, MC);
                // Example: 120000 over 12 months at 12% a year gives r = 0.01 and (1.01)^12 ≈
                // 1.126825, so the payment is ≈ 120000·0.01·1.126825 / 0.126825 ≈ 10661.85.
                payment = principal.multiply(r).multiply(pow).divide(pow.subtract(BigDecimal.ONE), MC);
            }
        }
        BigDecimal balance = principal;
        for (int i = 0; i < n; i++) {
            // Interest is charged on the balance owed at the start of the month, and the rest of
            // the fixed payment repays principal.
            BigDecimal interest = balance.multiply(r, MC);
            BigDecimal part = payment.subtract(interest);
            balance = balance.subtract(part);
            list.add(row(interest, part, balance, payment, monthOf(model.firstRepaymentTime, i)));
        }
        // Totals use the unrounded payment times n, so they can differ by a cent from the sum of
        // the shown rows.
        BigDecimal total = payment.multiply(BigDecimal.valueOf(n));
        model.totalPayment = money(total);
        model.totalInterest = money(total.subtract(principal));
        return list;
    }

    /** Equal principal: P / n each month plus the interest on the balance still owed. */
    public List<MortgageModel> calculateEqualPrincipalSchedule(CalculateModel model) {
        List<MortgageModel> list = new ArrayList<>();
        int n = model.periods;
        BigDecimal principal = BigDecimal.valueOf(model.calculateTotal);
        BigDecimal r = monthlyRate(model);
        BigDecimal part = n > 0 ? principal.divide(BigDecimal.valueOf(n), MC) : BigDecimal.ZERO;
        BigDecimal balance = principal;
        BigDecimal interestSum = BigDecimal.ZERO;
        for (int i = 0; i < n; i++) {
            BigDecimal interest = balance.multiply(r, MC);
            interestSum = interestSum.add(interest);
            balance = balance.subtract(part);
            // Example: 120000 over 12 months at r = 0.01 starts at 10000 + 1200 = 11200 and falls
            // by 100 each month, to 10100 at the end.
            list.add(row(interest, part, balance, part.add(interest), monthOf(model.firstRepaymentTime, i)));
        }
        // The total paid is the principal plus the summed unrounded interest; in the example above
        // that is 120000 + 7800 = 127800.00.
        model.totalPayment = money(principal.add(interestSum));
        model.totalInterest = money(interestSum);
        return list;
    }
}
