/*
 * Decodes a Base64 cipher to UTF-8 text; the example names this class as decryptedClass.
 */
package com.ai.ipu.nosql.example;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 示例的解密类：密文为Base64编码的密码
 */
public class Base64Decrypter {
    public String decrypt(String cipher) {
        return new String(Base64.getDecoder().decode(cipher), StandardCharsets.UTF_8);
    }
}
