/*
 * Flattens a request or result object into the string map that signing and JacksonUtil.toXml take.
 * It reads every non-static field of the class and its superclasses by reflection.
 */
package com.wechat.pay.utils;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付通用工具
 */
public class WechatCommonUtils {

    /**
     * The object's fields as strings under their @JacksonXmlProperty names (or field names),
     * nulls left out.
     */
    public static Map<String, String> beanToMap(Object bean) {
        Map<String, String> map = new HashMap<>();
        // Stops before Object, so inherited fields such as those of WechatBaseResult are included.
        // If a subclass field and a superclass field share one XML name, the superclass value wins
        // because it is put later.
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                JacksonXmlProperty property = field.getAnnotation(JacksonXmlProperty.class);
                // Null fields get no entry, matching getSign's skipping of empty values; an empty
                // string still gets an entry.
                if (value != null) {
                    // Values become their toString, e.g. Integer 100 gives "100".
                    map.put(property != null ? property.localName() : field.getName(), value.toString());
                }
            }
        }
        return map;
    }
}
