/*
 * Wraps fastjson to turn JSON text into objects or lists, and objects back into text.
 * Serialization passes every value through a filter that returns it unchanged.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {
    private static Logger log = LoggerFactory.getLogger(FileUtils.class);
    private static BigDecimalValueFilter bigDecimalValueFilter = new BigDecimalValueFilter();

    static class BigDecimalValueFilter implements ValueFilter {
        @Override
        public Object process(Object o, String name, Object value) {
            return value;
        }

    }

    public static <T> T toJavaObject(String jsonStr, Class<T> clazz) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        return JSONObject.toJavaObject(jsonObject, clazz);
    }
    public static<T> List<T> toJavaArray(String jsonStr, Class<T> clazz) {
        return JSONObject.parseArray(jsonStr, clazz);
    }

    public static String toJSONString(Object obj) {
        try {
            return JSONObject.toJSONString(obj, bigDecimalValueFilter);
        } catch (Exception e) {
            log.error("toJSONString", e);
        }
        // Null means serialization threw; the error is logged first.
        return null;
    }
}
