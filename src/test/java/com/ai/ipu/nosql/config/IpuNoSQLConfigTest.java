/*
 * Checks IpuNoSQLConfig against the shipped mongo and redis connections and against connections
 * loaded at runtime. The shipped checks cover lookups by bare name, the transaction and tenant
 * flags, plain passwords and default attributes. The runtime checks cover decryption with and
 * without a key, each decryption error, versioning and duplicates. load builds a one-connection
 * XML document, turns it into maps with Dom4jHelper and hands those maps to parseIpuConfig, with
 * Reverse acting as the decryption class.
 */
package com.ai.ipu.nosql.config;

import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.nosql.util.NosqlException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The config is a static singleton: each test reads the shipped connections ("mongo", "redis")
 * without changing them and loads other sources under names of its own.
 */
public class IpuNoSQLConfigTest {
    /**
     * getName gives the binary name of the nested class, ending in $Reverse, which is the form the
     * decryptedClass config needs.
     */
    private static final String REVERSE = Reverse.class.getName();

    /**
     * 测试用的解密类：密文为倒序的密码，有密钥时放在结果前面
     */
    public static class Reverse {
        /**
         * With cipher 321cba this returns abc123, which decryptsWithAndWithoutKey expects when no
         * decryptedKey is set.
         */
        public String decrypt(String cipher) {
            return new StringBuilder(cipher).reverse().toString();
        }

        /**
         * Used when a decryptedKey is configured: key k1 and cipher 321cba give k1:abc123.
         */
        public String decrypt(String key, String cipher) {
            return key + ":" + decrypt(cipher);
        }
    }

    /**
     * Loads one connection with the given config name/value pairs, as another source would.
     */
    private static List<Map> load(String name, String... configs) throws Exception {
        // The name and config values go into the XML unescaped, so they must not contain quotes, <
        // or &.
        StringBuilder xml = new StringBuilder("<connections><connection name=\"" + name + "\" type=\"mongodb\">");
        // configs must hold name/value pairs; an odd length throws ArrayIndexOutOfBoundsException
        // at configs[i + 1].
        for (int i = 0; i < configs.length; i += 2) {
            xml.append("<config name=\"").append(configs[i]).append("\" value=\"").append(configs[i + 1]).append("\"/>");
        }
        // Every loaded connection gets type mongodb and one server at localhost:27017, which is
        // why addsConnectionsFromAnotherSource expects type mongodb.
        xml.append("<servers><server host=\"localhost\" port=\"27017\"/></servers></connection></connections>");
        Dom4jHelper dh = new Dom4jHelper(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        // The label test:name is the key that addsConnectionsFromAnotherSource later finds in the
        // ipu-nosql.xml data source.
        return IpuNoSQLConfig.parseIpuConfig(dh.getAll(), "test:" + name);
    }

    @Test
    public void loadsShippedFileAtFirstUse() throws Exception {
        Map<String, Object> connections = IpuNoSQLConfig.getConnectionMap();
        // Keys join the name and its version, so mongo is stored as mongo1.0 and redis as
        // redis0.0.
        assertTrue(connections.containsKey("mongo1.0"));
        assertTrue(connections.containsKey("redis0.0"));
        assertTrue(IpuNoSQLConfig.getInstance().getDataSource("ipu-nosql.xml").containsKey("localFile"));
    }

    @Test
    public void looksUpByBareName() throws Exception {
        assertEquals("mongo1.0", IpuNoSQLConfig.getFixedCacheName("mongo"));
        assertEquals("mongo", IpuNoSQLConfig.getConnectionEntity("mongo").get(IpuNoSQLConfig.CONN_NAME));
        assertEquals("redis", IpuNoSQLConfig.getConnectionType("redis"));
        assertEquals("6379", IpuNoSQLConfig.getConnectionServers("redis").get(0).get("port"));
        assertEquals("test", IpuNoSQLConfig.getConnectionAttr("mongo", "dbName"));
        // The default applies only when the attribute is missing: mongo has dbName test, while
        // redis has none and gets admin.
        assertEquals("test", IpuNoSQLConfig.getConnectionDefaultAttr("mongo", "dbName", "admin"));
        assertEquals("admin", IpuNoSQLConfig.getConnectionDefaultAttr("redis", "dbName", "admin"));
    }

    @Test
    public void unknownNameHasNoTypeAndNoFlag() throws Exception {
        assertNull(IpuNoSQLConfig.getConnectionType("nosuch"));
        // needTranscation returns a boxed Boolean, so an unknown name yields null rather than
        // false.
        assertNull(IpuNoSQLConfig.needTranscation("nosuch"));
    }

    @Test
    public void readsTransactionFlag() {
        assertTrue(IpuNoSQLConfig.needTranscation("mongo"));
        assertFalse(IpuNoSQLConfig.needTranscation("redis"));
    }

    @Test
    public void readsTenantId() throws Exception {
        assertEquals("tenant01", IpuNoSQLConfig.getTenantID("mongo"));
        assertNull(IpuNoSQLConfig.getTenantID("redis"));
    }

    @Test
    public void copiesPlainPassword() throws Exception {
        // A plain passwd is copied unchanged and isDecrypted stays false, while redis has no
        // password at all and yields null.
        assertEquals("ipu123", IpuNoSQLConfig.getConnectionAttr("mongo", "passwd"));
        assertFalse(IpuNoSQLConfig.isDecrypted("mongo"));
        assertNull(IpuNoSQLConfig.getConnectionAttr("redis", "passwd"));
    }

    @Test
    public void decryptsWithAndWithoutKey() throws Exception {
        // In @REV@321cba, the tag REV sits between the two @ signs and the cipher follows them;
        // Reverse turns that cipher into abc123.
        load("nokey", "encryptedPasswd", "@REV@321cba", "decryptedClass", REVERSE, "decryptedMethod", "decrypt");
        assertEquals("abc123", IpuNoSQLConfig.getConnectionAttr("nokey", "passwd"));
        assertTrue(IpuNoSQLConfig.isDecrypted("nokey"));
        load("withkey", "encryptedPasswd", "@REV@321cba", "decryptedClass", REVERSE, "decryptedMethod", "decrypt",
                "decryptedKey", "k1");
        assertEquals("k1:abc123", IpuNoSQLConfig.getConnectionAttr("withkey", "passwd"));
    }

    @Test
    public void decryptionErrors() throws Exception {
        // Each case leaves out one thing: the class, the method, or the second @ (@REVx), so the
        // format check fails.
        assertLoadFails(NosqlException.IPU_NOSQL_DECRYPTED_CLASS_IS_NULL, "noclass", "encryptedPasswd", "@REV@x",
                "decryptedMethod", "decrypt");
        assertLoadFails(NosqlException.IPU_NOSQL_DECRYPTED_METHOD_IS_NULL, "nomethod", "encryptedPasswd", "@REV@x",
                "decryptedClass", REVERSE);
        assertLoadFails(NosqlException.IPU_NOSQL_ENCRYPTED_PASSWD_STYLE_ERR, "badform", "encryptedPasswd", "@REVx",
                "decryptedClass", REVERSE, "decryptedMethod", "decrypt");
    }

    /**
     * The IpuException must carry exactly the enum's description.
     */
    private static void assertLoadFails(NosqlException expected, String name, String... configs) throws Exception {
        try {
            load(name, configs);
            fail(name + " was loaded");
        } catch (IpuException e) {
            assertEquals(expected.getDescription(), e.getMessage());
        }
        // A failed load must leave nothing registered under the name.
        assertNull(IpuNoSQLConfig.getConnectionType(name));
    }

    @Test
    public void addsConnectionsFromAnotherSource() throws Exception {
        // needTranscation and tenantId are read from the connection's config entries.
        load("extra", "needTranscation", "true", "tenantId", "t9");
        assertEquals("mongodb", IpuNoSQLConfig.getConnectionType("extra"));
        assertTrue(IpuNoSQLConfig.needTranscation("extra"));
        assertEquals("t9", IpuNoSQLConfig.getTenantID("extra"));
        assertTrue(IpuNoSQLConfig.getInstance().getDataSource("ipu-nosql.xml").containsKey("test:extra"));
    }

    @Test
    public void newVersionBecomesCurrentAndOldGoesToHistory() throws Exception {
        load("ver", "version", "1.0", "dbName", "old");
        // The same name is loaded with a second version and a different dbName.
        load("ver", "version", "2.0", "dbName", "new");
        // After loading 1.0 and then 2.0, the bare name resolves to ver2.0, and its attributes
        // win.
        assertEquals("ver2.0", IpuNoSQLConfig.getFixedCacheName("ver"));
        assertEquals("new", IpuNoSQLConfig.getConnectionAttr("ver", "dbName"));
        // The replaced version stays reachable in the history, keyed by its version string.
        assertTrue(IpuNoSQLConfig.getInstance().getVersionHis("ver").containsKey("1.0"));
    }

    @Test
    public void refusesSameNameAndVersion() throws Exception {
        // Neither load sets a version, so both map to the same key.
        load("dup", "dbName", "first");
        try {
            load("dup", "dbName", "second");
            fail("duplicate was loaded");
        } catch (IpuException e) {
            // The rejection message begins with 配置已经存在, and the values from the first load stay in
            // place.
            assertTrue(e.getMessage().startsWith("配置已经存在"));
        }
        assertEquals("first", IpuNoSQLConfig.getConnectionAttr("dup", "dbName"));
    }
}
