/*
 * Lists the password-decryption config errors, each with the message text that the tests compare
 * with the thrown IpuException's message.
 */
package com.ai.ipu.nosql.util;

/**
 * nosql错误编码定义
 *
 */
public enum NosqlException {
    // 未配置解密类
    IPU_NOSQL_DECRYPTED_CLASS_IS_NULL("加密密码的解密类未配置，请检查配置decryptedClass"),
    // 未配置解密方法
    IPU_NOSQL_DECRYPTED_METHOD_IS_NULL("加密密码的解密方法未配置，请检查配置decryptedMethod"),
    // 加密密码格式错误
    IPU_NOSQL_ENCRYPTED_PASSWD_STYLE_ERR("加密密码格式错误，应为：@加密算法@密文");

    private final String description;

    NosqlException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
