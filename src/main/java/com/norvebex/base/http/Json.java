/*
 * Thin wrappers over fastjson: parseObject binds JSON text to a given class and parse returns a
 * generic JSONObject; NetBack uses both.
 */
package com.norvebex.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 使用阿里 json 解析
 */
public class Json {
    public static <T> T parseObject(String json, Class<T> valueType) {
        return JSON.parseObject(json, valueType);
    }
    /**
     * 将string转化成为json
     */
    public static JSONObject parse(String json) {
        return JSON.parseObject(json);
    }
}
