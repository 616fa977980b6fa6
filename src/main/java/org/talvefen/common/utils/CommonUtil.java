/*
 * Formats the span between two dates as days, hours and minutes.
 */
package org.talvefen.common.utils;

import java.util.Date;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 计算两个时间差, 如 "1天2小时3分钟"
     */
    public static String getDatePoor(Date endDate, Date nowDate) {
        long minutes = (endDate.getTime() - nowDate.getTime()) / (1000 * 60);
        // The span is cut to whole minutes first. For example, 1563 minutes gives 1天2小时3分钟.
        return minutes / (24 * 60) + "天" + minutes % (24 * 60) / 60 + "小时" + minutes % 60 + "分钟";
    }
}
