// Stand-in for the maker's imported class com.ai.ipu.common.xml.Dom4jHelper (not served on Maven Central):
// hands on to dom4j.
package com.ai.ipu.common.xml;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML读取工具，把文档转换为map
 */
public class Dom4jHelper {
    private final Document document;

    public Dom4jHelper(InputStream in) throws Exception {
        document = new SAXReader().read(in);
    }

    /**
     * 元素E转换为map：key E存放子元素map的列表，key E_attr存放属性
     *
     * @return 根元素转换后的map
     */
    public HashMap<String, Object> getAll() {
        return toMap(document.getRootElement());
    }

    private static HashMap<String, Object> toMap(Element element) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Element child : element.elements()) {
            children.add(toMap(child));
        }
        if (!children.isEmpty()) {
            map.put(element.getName(), children);
        }
        Map<String, String> attrs = new HashMap<String, String>();
        for (Attribute attr : element.attributes()) {
            attrs.put(attr.getName(), attr.getValue());
        }
        if (!attrs.isEmpty()) {
            map.put(element.getName() + "_attr", attrs);
        }
        return map;
    }
}
