/*
 * Checks LoanCalculator's two repayment schedules on one loan. Each call returns MortgageModel
 * rows of two-decimal strings and also writes totalPayment and totalInterest into the
 * CalculateModel it was given. Rows start at the given month and step one month each, so row 12 of
 * a schedule from 2024-11 falls in 2025-10.
 */
package com.brivitro.overtime.calculator.util;

import static org.junit.Assert.assertEquals;

import com.brivitro.overtime.calculator.entity.CalculateModel;
import com.brivitro.overtime.calculator.entity.MortgageModel;

import org.junit.Test;

import java.util.List;

/** 120000 yuan over 12 months at 6% a year, a monthly rate of 0.005, from November 2024. */
public class LoanCalculatorTest {

    /**
     * Every field is compared as a string, so the two-decimal formatting is part of what is
     * checked.
     */
    private static void assertRow(MortgageModel row, String yuegong, String benjin, String lixi,
                                  String shengyu, String date) {
        assertEquals(yuegong, row.yuegong);
        assertEquals(benjin, row.benjin);
        assertEquals(lixi, row.lixi);
        assertEquals(shengyu, row.shengyu);
        assertEquals(date, row.date);
    }

    @Test
    public void equalPaymentRowsAndTotals() {
        // M = 120000 × 0.005 × 1.005^12 / (1.005^12 − 1) = 10327.9716; month 1 pays 600 interest
        // and 9727.97 principal, month 2 0.005 × 110272.03 = 551.36 interest.
        CalculateModel model = new CalculateModel(120000, 12, "6", "2024-11");
        List<MortgageModel> rows = new LoanCalculator().calculateEqualPaymentSchedule(model);
        assertEquals(12, rows.size());
        assertRow(rows.get(0), "10327.97", "9727.97", "600.00", "110272.03", "2024-11");
        assertRow(rows.get(1), "10327.97", "9776.61", "551.36", "100495.42", "2024-12");
        // In the last row, 51.38 interest is 0.005 × 10276.59, the balance still left. The
        // principal paid equals that balance, so it ends at 0.00 exactly.
        assertRow(rows.get(11), "10327.97", "10276.59", "51.38", "0.00", "2025-10");
        // 12 × 10327.97157 = 123935.66, of which 3935.66 is interest.
        assertEquals("123935.66", model.totalPayment);
        assertEquals("3935.66", model.totalInterest);

        // With no interest the payment is the principal spread evenly.
        CalculateModel free = new CalculateModel(120000, 12, "0", "2024-11");
        // At a zero rate the annuity formula would be 0/0. The expected payment is the even split,
        // 120000 / 12 = 10000.00.
        assertEquals("10000.00", new LoanCalculator().calculateEqualPaymentSchedule(free).get(0).yuegong);
        assertEquals("0.00", free.totalInterest);
    }

    @Test
    public void equalPrincipalRowsAndTotals() {
        // 10000 principal a month plus 0.5% of the balance: 600, 550, ... 50 interest.
        CalculateModel model = new CalculateModel(120000, 12, "6", "2024-11");
        List<MortgageModel> rows = new LoanCalculator().calculateEqualPrincipalSchedule(model);
        assertEquals(12, rows.size());
        assertRow(rows.get(0), "10600.00", "10000.00", "600.00", "110000.00", "2024-11");
        // Row 3 (2025-01) starts with a balance of 100000, so interest is 500 and the payment is
        // 10500.
        assertRow(rows.get(2), "10500.00", "10000.00", "500.00", "90000.00", "2025-01");
        assertRow(rows.get(11), "10050.00", "10000.00", "50.00", "0.00", "2025-10");
        // 50 × (1 + 2 + ... + 12) = 3900.
        assertEquals("123900.00", model.totalPayment);
        assertEquals("3900.00", model.totalInterest);
    }
}
