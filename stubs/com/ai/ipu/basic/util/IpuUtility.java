// Stand-in for the maker's imported class com.ai.ipu.basic.util.IpuUtility (not served on Maven Central).
package com.ai.ipu.basic.util;

/**
 * 框架工具类
 */
public class IpuUtility {
    /**
     * 抛出带错误信息的异常
     */
    public static void error(String message) {
        throw new IpuException(message);
    }
}
