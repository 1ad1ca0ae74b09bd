// Stand-in for the maker's imported class com.ai.ipu.basic.util.IpuException (not served on Maven Central).
package com.ai.ipu.basic.util;

/**
 * 框架异常
 */
public class IpuException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IpuException(String message) {
        super(message);
    }
}
