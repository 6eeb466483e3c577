/*
 * Each call builds a fresh list, so callers may change it freely.
 */
package com.brivitro.overtime.calculator.util;

import java.util.ArrayList;
import java.util.List;

/** Option lists for the calculators' pickers. */
public final class Utils {

    private Utils() {
    }

    /** "1年" to "30年"; index i is i + 1 years, so 19 is 20 years. */
    public static List<String> getMortgageYearsList() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            list.add(i + "年");
        }
        return list;
    }

    /** "20%" to "90%" in steps of 5. */
    public static List<String> getDownPaymentRatioList() {
        List<String> list = new ArrayList<>();
        // Fifteen entries, 20, 25, …, 90; index i is 20 + 5i percent, so index 6 is 50%.
        for (int i = 20; i <= 90; i += 5) {
            list.add(i + "%");
        }
        return list;
    }

    /** Income-tax periods "1" to "12"; index i is period i + 1. */
    public static List<String> getPeriodList() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
