// Stand-in for the maker's imported interface com.ai.ipu.basic.log.ILogger (not served on Maven Central).
package com.ai.ipu.basic.log;

/**
 * 日志接口
 */
public interface ILogger {
    void debug(String message);

    /**
     * @param message 带{}占位符的日志
     */
    void error(String message, Object arg);
}
