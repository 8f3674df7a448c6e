/*
 * Builds dom4j XML trees and converts between fastjson objects and XML with one fixed mapping: a
 * key names a child element, an "@name" key an attribute, "@@value" the element's own text, and a
 * JSON array repeats the element once per item. jsonToXml fills a throwaway holder element through
 * fill and addValue, which call each other for each nested map, then writes out only the holder's
 * children. parseFile and toJson go the other way, reading an element into an ordered JSONObject
 * in which repeated child names collapse into an array.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * dom4j 帮助类（电子秤传秤 XML）。
 *
 * <p>JSON 与 XML 的对应：键为元素名；"@名称" 为属性，"@@value" 为元素文本；数组为同名元素重复。</p>
 */
public class XMLUtils {

    /**
     * TEXT_KEY also starts with this prefix, so any test for attribute keys has to rule out
     * TEXT_KEY first.
     */
    private static final String ATTRIBUTE_PREFIX = "@";
    private static final String TEXT_KEY = "@@value";

    public static Document createDocument() {
        return DocumentHelper.createDocument();
    }

    /**
     * 创建根元素
     */
    public static Element createXmlElement(Document document, String name) {
        return document.addElement(name);
    }

    /**
     * 添加空子元素
     */
    public static Element addSubElement(Element parent, String name) {
        return parent.addElement(name);
    }

    /**
     * 添加带文本的子元素
     */
    public static Element addSubElement(Element parent, String name, String value) {
        Element element = parent.addElement(name);
        // A null value is stored as empty text rather than passed on to dom4j.
        element.setText(value == null ? "" : value);
        return element;
    }

    public static Element addSubElement(Element parent, String name, int value) {
        return addSubElement(parent, name, String.valueOf(value));
    }

    /**
     * 添加带属性的子元素，keys 与 values 按位置一一对应
     */
    public static Element addAttribute(Element parent, String name, String[] keys, String[] values) {
        Element element = parent.addElement(name);
        // The loop runs over keys.length, so values must hold at least as many entries as keys;
        // extra values are ignored.
        for (int i = 0; i < keys.length; i++) {
            element.addAttribute(keys[i], values[i]);
        }
        return element;
    }

    /**
     * 添加带属性与文本的子元素
     */
    public static Element addAttribute(Element parent, String name, String[] keys, String[] values, String text) {
        Element element = addAttribute(parent, name, keys, values);
        element.setText(text == null ? "" : text);
        return element;
    }

    public static Element addAttribute(Element parent, String name, String[] keys, String[] values, int text) {
        return addAttribute(parent, name, keys, values, String.valueOf(text));
    }

    public static Element addAttribute(Element parent, String name, String[] keys, String[] values, double text) {
        return addAttribute(parent, name, keys, values, String.valueOf(text));
    }

    /**
     * JSON 转 XML 文本（不含 XML 声明），顶层每个键为一个根元素
     */
    public static String jsonToXml(JSONObject json) {
        // The holder itself is never written out, so each top-level JSON key becomes its own root
        // element and the result has no XML declaration.
        Element holder = DocumentHelper.createElement("root");
        fill(holder, json);
        StringBuilder xml = new StringBuilder();
        for (Element element : holder.elements()) {
            xml.append(element.asXML());
        }
        return xml.toString();
    }

    private static void fill(Element element, JSONObject json) {
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // This must come before the prefix test, or "@@value" would be added as an attribute
            // named "@value".
            if (TEXT_KEY.equals(key)) {
                element.setText(value == null ? "" : value.toString());
            } else if (key.startsWith(ATTRIBUTE_PREFIX)) {
                // Null attribute values are dropped, whereas null text becomes an empty string.
                if (value != null) {
                    element.addAttribute(key.substring(ATTRIBUTE_PREFIX.length()), value.toString());
                }
            } else if (value instanceof JSONArray) {
                // For example {"item":[1,2]} yields <item>1</item><item>2</item> under the current
                // element.
                for (Object item : (JSONArray) value) {
                    addValue(element, key, item);
                }
            } else {
                addValue(element, key, value);
            }
        }
    }

    private static void addValue(Element parent, String name, Object value) {
        Element element = parent.addElement(name);
        if (value instanceof Map) {
            // A plain Map is wrapped in a JSONObject so fill can walk it; a null value leaves the
            // new element empty.
            fill(element, value instanceof JSONObject ? (JSONObject) value : new JSONObject((Map<String, Object>) value));
        } else if (value != null) {
            element.setText(value.toString());
        }
    }

    /**
     * 读取 XML 文件，返回根元素内容（子元素、"@属性"、同名元素为数组）
     */
    public static JSONObject parseFile(String path) throws DocumentException {
        Document document = new SAXReader().read(new File(path));
        return toJson(document.getRootElement(), true);
    }

    /**
     * 元素内容转为 JSON；withAttributes 为 false 时不读属性，没有子元素的子元素都取其文本
     */
    static JSONObject toJson(Element element, boolean withAttributes) {
        // The ordered JSONObject keeps keys in document order, attributes first.
        JSONObject json = new JSONObject(true);
        for (Attribute attribute : withAttributes ? element.attributes() : Collections.<Attribute>emptyList()) {
            json.put(ATTRIBUTE_PREFIX + attribute.getName(), attribute.getValue());
        }
        List<Element> children = element.elements();
        // At this point json holds only attributes, so text goes under "@@value" only for a leaf
        // element that has attributes; a leaf without them becomes a plain string in its parent
        // instead.
        if (children.isEmpty() && !json.isEmpty() && !element.getTextTrim().isEmpty()) {
            json.put(TEXT_KEY, element.getTextTrim());
        }
        for (Element child : children) {
            // A child with no children, and no attributes or withAttributes false, becomes its
            // trimmed text; any other child becomes a nested object.
            Object value = child.elements().isEmpty() && (!withAttributes || child.attributes().isEmpty())
                    ? child.getTextTrim() : toJson(child, withAttributes);
            Object existing = json.get(child.getName());
            // The first child of a name is stored as is; the second turns the entry into an array
            // [first, second]; later ones are appended.
            if (existing == null) {
                json.put(child.getName(), value);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).add(value);
            } else {
                JSONArray array = new JSONArray();
                array.add(existing);
                array.add(value);
                json.put(child.getName(), array);
            }
        }
        return json;
    }
}
