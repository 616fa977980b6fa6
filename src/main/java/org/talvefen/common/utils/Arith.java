/*
 * Multiplies and divides doubles through BigDecimal, so decimal inputs avoid binary rounding
 * drift.
 */
package org.talvefen.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算
 */
public class Arith {

    /**
     * 乘法
     */
    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 除法, 按 scale 位小数四舍五入
     */
    public static double div(double v1, double v2, int scale) {
        // Rounds half up at scale digits: div(2, 3, 2) gives 0.67. A zero v2 makes divide throw
        // ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
