package com.talrevo.mm.util.json;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    /** Parses a JSON object text into an instance of cls (fastjson). */
    public static <T> T parseJsonObject(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
