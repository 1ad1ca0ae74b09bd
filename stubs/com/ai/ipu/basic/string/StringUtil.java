// Stand-in for the maker's imported class com.ai.ipu.basic.string.StringUtil (not served on Maven Central).
package com.ai.ipu.basic.string;

/**
 * 字符串工具类
 */
public class StringUtil {
    /**
     * @return 字符串为null或""时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
