/*
 * Wraps BigDecimal so that callers pass and receive decimal strings. Every method parses both
 * arguments, computes and formats with toPlainString, so results never use exponent notation. sub,
 * mul and div delegate to subtract, multiply and divideWithScale, and divide and divideScale with
 * a scale are the same operation under other names. Unparseable text throws NumberFormatException,
 * and dividing by zero throws ArithmeticException.
 */
package com.brivitro.overtime.calculator.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact arithmetic on number text. Without a scale a sum or difference keeps its operands' places
 * ("0.00" + "75" is "75.00"), and a product or quotient drops its trailing zeros ("0.0325" × "100"
 * is "3.25"); with a scale a result is rounded half up to exactly that many places ("1000.00").
 */
public final class BigDecimalUtil {

    /** Scale 0: a whole number, as Long.parseLong needs. */
    public static final int DEF_DIV_ZERO = 0;

    /** Places kept by a division given no scale. */
    private static final int DEF_DIV_SCALE = 10;

    private BigDecimalUtil() {
    }

    /**
     * Strips trailing zeros and then prints plainly, so 3.2500 becomes "3.25" and 100.0 becomes
     * "100" rather than "1E+2".
     */
    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Rounds half up, away from zero on a tie: 2.345 at scale 2 is "2.35" and -2.345 is "-2.35".
     */
    private static String scaled(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String add(String v1, String v2) {
        return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
    }

    public static String add(String v1, String v2, int scale) {
        return scaled(new BigDecimal(v1).add(new BigDecimal(v2)), scale);
    }

    public static String subtract(String v1, String v2) {
        return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
    }

    public static String subtract(String v1, String v2, int scale) {
        return scaled(new BigDecimal(v1).subtract(new BigDecimal(v2)), scale);
    }

    public static String sub(String v1, String v2) {
        return subtract(v1, v2);
    }

    public static String sub(String v1, String v2, int scale) {
        return subtract(v1, v2, scale);
    }

    public static String multiply(String v1, String v2) {
        return plain(new BigDecimal(v1).multiply(new BigDecimal(v2)));
    }

    public static String multiplyWithScale(String v1, String v2, int scale) {
        return scaled(new BigDecimal(v1).multiply(new BigDecimal(v2)), scale);
    }

    public static String mul(String v1, String v2) {
        return multiply(v1, v2);
    }

    public static String mul(String v1, String v2, int scale) {
        return multiplyWithScale(v1, v2, scale);
    }

    public static String divide(String v1, String v2) {
        // The quotient is first rounded to 10 places and then stripped, so 1/3 gives
        // "0.3333333333" and 10/4 gives "2.5".
        return plain(new BigDecimal(v1).divide(new BigDecimal(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP));
    }

    public static String divideWithScale(String v1, String v2, int scale) {
        // Rounds during the division itself, which a non-terminating quotient needs; 2/3 at scale
        // 2 gives "0.67".
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String divide(String v1, String v2, int scale) {
        return divideWithScale(v1, v2, scale);
    }

    public static String divideScale(String v1, String v2, int scale) {
        return divideWithScale(v1, v2, scale);
    }

    public static String div(String v1, String v2) {
        return divide(v1, v2);
    }

    public static String div(String v1, String v2, int scale) {
        return divideWithScale(v1, v2, scale);
    }
}
