/*
 * Prints every connection that the shipped ipu-nosql.xml puts into the static IpuNoSQLConfig. It
 * then parses example/other-source.xml through Dom4jHelper into the same config and prints its
 * "secure" and "mongo" entries. Finally it passes decryptPasswd attributes that have no
 * decryptedMethod and prints the message of any exception raised. Every lookup uses a bare
 * connection name.
 */
package com.ai.ipu.nosql.example;

import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.nosql.config.IpuNoSQLConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：读取classpath中的ipu-nosql.xml，再加载另一个配置来源
 */
public class NoSqlConfigExample {
    public static void main(String[] args) throws Exception {
        System.out.println("== ipu-nosql.xml ==");
        for (Object conn : IpuNoSQLConfig.getConnectionMap().values()) {
            // Map keys carry the version (for example mongo1.0), so the bare name is read from
            // each entry for the lookups in print.
            print((String) ((Map<String, Object>) conn).get(IpuNoSQLConfig.CONN_NAME));
        }

        System.out.println("== example/other-source.xml ==");
        try (InputStream in = new FileInputStream("example/other-source.xml")) {
            // The path is also passed as the label for this source, and its connections join those
            // read from the shipped file.
            IpuNoSQLConfig.parseIpuConfig(new Dom4jHelper(in).getAll(), "example/other-source.xml");
        }
        print("secure");
        // passwd holds either the decrypted or the copied plain password, and isDecrypted tells
        // which.
        System.out.println("secure: passwd=" + IpuNoSQLConfig.getConnectionAttr("secure", "passwd")
                + ", decrypted=" + IpuNoSQLConfig.isDecrypted("secure"));
        print("mongo");

        System.out.println("== encrypted password without decryptedMethod ==");
        Map<String, String> attrs = new HashMap<String, String>();
        // The value follows the @algorithm@cipher form that the format error message asks for.
        attrs.put("encryptedPasswd", "@BASE64@c2VjcmV0MTIz");
        attrs.put("decryptedClass", Base64Decrypter.class.getName());
        try {
            IpuNoSQLConfig.decryptPasswd("broken", attrs);
        } catch (Exception e) {
            System.out.println("broken: " + e.getMessage());
        }
    }

    private static void print(String name) throws Exception {
        // The fixed name shows the version suffix, and dbName falls back to "admin" when the
        // connection has no such attribute.
        System.out.println(IpuNoSQLConfig.getFixedCacheName(name) + ": type=" + IpuNoSQLConfig.getConnectionType(name)
                + ", servers=" + IpuNoSQLConfig.getConnectionServers(name)
                + ", userName=" + IpuNoSQLConfig.getConnectionAttr(name, "userName")
                + ", dbName=" + IpuNoSQLConfig.getConnectionDefaultAttr(name, "dbName", "admin")
                + ", needTranscation=" + IpuNoSQLConfig.needTranscation(name)
                + ", tenantId=" + IpuNoSQLConfig.getTenantID(name));
    }
}
