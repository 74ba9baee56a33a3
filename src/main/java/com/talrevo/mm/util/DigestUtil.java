package com.talrevo.mm.util;

import com.talrevo.mm.apache.DigestUtils;

import java.nio.charset.StandardCharsets;

public class DigestUtil {

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    public static String getMD5(String text) {
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
