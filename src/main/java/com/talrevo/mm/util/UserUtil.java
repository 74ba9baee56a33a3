package com.talrevo.mm.util;

import java.util.Calendar;
import java.util.Date;

public class UserUtil {

    /** Per month (Jan..Dec): the day from which the next sign begins. */
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
    };

    /** Zodiac sign of a birthday. */
    public static String getConstellation(Date birthday) {
        Calendar c = Calendar.getInstance();
        c.setTime(birthday);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day < SIGN_START_DAY[month] ? SIGNS[month] : SIGNS[month + 1];
    }
}
