// Stand-in for the maker's imported class com.ai.ipu.basic.log.IpuLoggerFactory (not served on Maven Central):
// hands on to slf4j.
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工厂
 */
public class IpuLoggerFactory {
    public static ILogger createLogger(Class<?> clazz) {
        final Logger logger = LoggerFactory.getLogger(clazz);
        return new ILogger() {
            @Override
            public void debug(String message) {
                logger.debug(message);
            }

            @Override
            public void error(String message, Object arg) {
                logger.error(message, arg);
            }
        };
    }
}
