/*
 * Converts WeChat Pay XML to and from Java through one shared XmlMapper. The mapper skips elements
 * with no matching field, so a reply element that a result class lacks is dropped instead of
 * failing the read.
 */
package com.wechat.pay.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.Map;

/**
 * Jackson XML工具
 */
public class JacksonUtil {

    /**
     * Jackson mappers are thread-safe once configured, so every caller shares this one instance.
     */
    private static final XmlMapper XML = (XmlMapper) new XmlMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T transferToObj(String xml, TypeReference<T> type) {
        try {
            return XML.readValue(xml, type);
        } catch (JsonProcessingException e) {
            // The message includes the whole XML text that failed to parse.
            throw new IllegalArgumentException("Invalid XML: " + xml, e);
        }
    }

    public static <T> T xmlString2Bean(String xml, Class<T> type) {
        try {
            return XML.readValue(xml, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid XML: " + xml, e);
        }
    }

    /**
     * Writes the parameters as the request's &lt;xml&gt; document.
     */
    public static String toXml(Map<String, String> params) {
        try {
            // With root name xml, a map {appid=a, mch_id=m} becomes
            // <xml><appid>a</appid><mch_id>m</mch_id></xml>; elements follow the map's iteration
            // order.
            return XML.writer().withRootName("xml").writeValueAsString(params);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
