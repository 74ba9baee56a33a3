/*
 * Static string helpers: null-tolerant empty and blank checks, a digits-only test, joining with a
 * separator, amount formatting to at most two decimals, and truncation by a width in which some
 * chars count double. subString uses calculatePlaces both for its quick exit and for measuring
 * each candidate prefix.
 */
package com.talrevo.mm.util;

import java.text.DecimalFormat;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StringUtil {
    /**
     * No grouping, at least one integer digit, and at most two fraction digits with trailing zeros
     * dropped, so 12.5 gives "12.5" and 3.0 gives "3".
     */
    private static final DecimalFormat rmbFormat = new DecimalFormat("########0.##");

    public static boolean isEmpty(String input) {
        if (input == null || input.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
    判断 是否是数字
     */
    public static boolean isDigital(String input) {
        if (input != null) {
            final String input2 = input.trim();
            // Surrounding whitespace is ignored, but a sign or a decimal point fails the match: "
            // 42 " is true, while "-4" and "4.2" are false.
            return input2.length() > 0 && input2.matches("\\d+");
        } else {
            return false;
        }
    }

    /*
    字符串 拼接
     */
    public static String join(List<String> list, String CPL) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            final int count = list.size();
            for (int index = 0; index < count; ) {
                sb.append(list.get(index));
                // The separator goes only between items, so ["a","b","c"] with "," gives "a,b,c".
                if (++index < count) {
                    sb.append(CPL);
                }
            }
        }
        return sb.toString();
    }

    /*
    货币格式化
     */
    public static String getRmbString(double amount) {
        return rmbFormat.format(amount);
    }

    /*
     按长度截取字符串
     1个汉字算2个字节
     */
    public static String subString(String str, int placesLimit) {
        if (isEmpty(str)) return "";
        int bytesLength = calculatePlaces(str);
        if (bytesLength <= placesLimit) {
            return str;
        }

        int places = 0;
        // The width of each prefix, plus 2 reserved places, is compared with the limit. For limit
        // 5 and "中文字" (width 6): "" gives 2 and "中" gives 4. "中文" gives 6, which is over the
        // limit, so the code steps back one char and returns "中".
        for (int index = 0; index < str.length(); index++) {
            // 截取前index个字符
            String subStr = str.substring(0, index);
            // 预留2位
            int curPlaces = calculatePlaces(subStr) + 2;
            if (curPlaces == placesLimit) {
                return subStr;
            } else if (curPlaces > placesLimit) {
                return str.substring(0, index - 1);
            }
        }

        return str;
    }

    public static int calculatePlaces(String text) {
        char[] chars = text.toCharArray();
        int placesLimit = 0;
        for (int index = 0; index < chars.length; index++) {
            // Chars from 0x0391 to 0xFFE5 inclusive count 2 and all others count 1, so "a中"
            // measures 3.
            if (chars[index] >= 0x0391 && chars[index] <= 0xFFE5) {
                placesLimit += 2;
            } else {
                placesLimit += 1;
            }
        }
        return placesLimit;
    }

    public static int stringLength(@Nullable String value) {
        return value != null ? value.length() : 0;
    }

    public static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() != 0;
    }

    public static boolean isNotEmpty(String value){
        return value != null && value.length() != 0;
    }
}
