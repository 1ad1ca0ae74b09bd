/*
 * Loads NoSQL connection definitions from ipu-nosql.xml on the classpath into a lazily built
 * singleton and serves them through static lookups keyed by connection name. Parsing turns each
 * connection element into a map of name, type, attributes and server list, decrypts an
 * "@"-prefixed password through a reflectively loaded class, and stores the entry under the
 * versioned name from BaseConfig. The static getters resolve the plain name to that versioned name
 * with getFixedName, so callers may pass plain names. The static parseIpuConfig overload merges
 * definitions from another source into the same instance.
 */
package com.ai.ipu.nosql.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.common.xml.Dom4jHelper;
import com.ai.ipu.nosql.util.NosqlException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库配置管理类
 *
 */
@NonJavaDoc
public class IpuNoSQLConfig extends BaseConfig {
    protected final static transient ILogger log = IpuLoggerFactory.createLogger(IpuNoSQLConfig.class);
    // 缓存数据库连接的事务是否需要处理
    private static Map<String, Boolean> needTranscations = new HashMap<String, Boolean>();
    // 缓存配置中的密码是否进行过解密
    private static Map<String, Boolean> decryptPasswds = new HashMap<String, Boolean>();

    /**
     * Read once from the classpath by the constructor; its name also keys the data-source record.
     */
    private static final String DATABASE_CONFIG_FILE = "ipu-nosql.xml";

    /**
     * ROOT_PATH through ATTR_TYPE are keys of the parsed document, while the CONN_ keys name the
     * fields of each stored connection map.
     */
    public static final String ROOT_PATH = "connections";
    public static final String CONFIG_PATH = "connection";
    public static final String CONFIG_PATH_ARRT = "connection_attr";
    public static final String SERVERS_PATH = "servers";
    public static final String CONFIG_ATTR = "config_attr";
    public static final String SERVER_ATTR = "server_attr";
    public static final String CONN_NAME = "conn_name";
    public static final String CONN_TYPE = "conn_type";
    public static final String CONN_SERVER = "conn_server";
    public static final String CONN_ATTR = "conn_attr";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_TYPE = "type";

    /**
     * Lazy singleton, built once under the class lock by getInstance.
     */
    private static IpuNoSQLConfig config;

    /**
     * The constructor calls the instance parseIpuConfig directly, because the static overload
     * calls getInstance, which would recurse while config is still null.
     */
    private IpuNoSQLConfig() throws Exception {
        Dom4jHelper dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream(DATABASE_CONFIG_FILE));
        List<Map> list = parseIpuConfig(dh.getAll());
        log.debug("parseCacheConfig result:" + list);
        // Index 1 of the parse result holds the per-connection transaction flags keyed by
        // versioned name.
        needTranscations.putAll(list.get(1));
        super.setDataSource(DATABASE_CONFIG_FILE, LOCAL_FILE);
    }

    /**
     * Synchronized so concurrent first calls build and parse the file only once.
     */
    public static synchronized IpuNoSQLConfig getInstance() throws Exception {
        if (config == null) {
            config = new IpuNoSQLConfig();
        }
        return config;
    }

    public static Map<String, Object> getConnectionMap() throws Exception {
        return getInstance().getConfs();
    }

    /**
     * 获取各连接是否需要事务的map
     * 
     * @return 各连接是否需要事务
     */
    public Map<String, Boolean> getTranscationMap() {
        return needTranscations;
    }

    public Map<String, Boolean> getDecryptMap() {
        return decryptPasswds;
    }

    public static Map<String, Object> getConnectionEntity(String connName) throws Exception {
        getInstance();
        // The leading getInstance call makes sure the file is parsed before the map is read; the
        // lookup uses the versioned name.
        return (Map<String, Object>) getConnectionMap().get(getInstance().getFixedName(connName));
    }

    public static List<Map<String, String>> getConnectionServers(String connName) throws Exception {
        return (List<Map<String, String>>) getConnectionEntity(connName).get(CONN_SERVER);
    }

    public static String getConnectionAttr(String connName, String attrName) throws Exception {
        return ((Map<String, String>) getConnectionEntity(connName).get(CONN_ATTR)).get(attrName);
    }

    public static String getConnectionDefaultAttr(String connName, String attrName, String defaultValue)
            throws Exception {
        // A missing attribute falls back to defaultValue.
        String value = getConnectionAttr(getInstance().getFixedName(connName), attrName);
        return value == null ? defaultValue : value;
    }

    public static String getConnectionType(String connName) throws Exception {
        getInstance();
        Object conn = getConnectionMap().get(getInstance().getFixedName(connName));
        // An unknown connection name gives null rather than a type.
        if (conn == null) {
            return null;
        }
        return (String) ((Map<String, Object>) conn).get(CONN_TYPE);
    }

    public static Boolean needTranscation(String connName) {
        Boolean result = false;
        try {
            // Gives null, not false, when no flag was recorded for the versioned name; false is
            // the result only when resolving throws.
            result = getInstance().getTranscationMap().get(getInstance().getFixedName(connName));
        } catch (Exception e) {
            log.error("Exception is {}", e);
        }
        return result;
    }

    public static Boolean isDecrypted(String connName) {
        Boolean result = false;
        try {
            // Keyed by the plain connection name, as decryptPasswd receives it, not the versioned
            // one.
            result = getInstance().getDecryptMap().get(connName);
        } catch (Exception e) {
            log.error("Exception is {}", e);
        }
        return result;
    }

    public static String decryptPasswd(String connName, Map<String, String> configAttr) throws Exception {
        String passwd = configAttr.get("encryptedPasswd");
        String userName = configAttr.get("userName");
        // Starts each connection as not decrypted, so the flag is reset whenever the connection is
        // parsed again.
        decryptPasswds.put(connName, false);
        // Empty user and password return null, so the parser stores no passwd attribute; a
        // password without the leading "@" is returned unchanged.
        if (StringUtil.isEmpty(passwd) && StringUtil.isEmpty(userName)) {
            log.debug("用户、密码为空，不需要解密密码");
            return null;
        }
        if (!StringUtil.isEmpty(passwd) && passwd.startsWith("@")) {
            String decryptedClass = configAttr.get("decryptedClass");
            if (StringUtil.isEmpty(decryptedClass)) {
                throw new IpuException(NosqlException.IPU_NOSQL_DECRYPTED_CLASS_IS_NULL.getDescription());
            }
            String decryptedMethod = configAttr.get("decryptedMethod");
            if (StringUtil.isEmpty(decryptedMethod)) {
                throw new IpuException(NosqlException.IPU_NOSQL_DECRYPTED_METHOD_IS_NULL.getDescription());
            }

            // Expected form is "@alg@text": for "@alg@text" endIdx is 4, the algorithm is "alg"
            // and "text" is decrypted; endIdx of -1 (no second "@") or 1 (empty algorithm) is
            // rejected.
            int endIdx = passwd.indexOf("@", 1);
            if (endIdx <= 1) {
                throw new IpuException(NosqlException.IPU_NOSQL_ENCRYPTED_PASSWD_STYLE_ERR.getDescription());
            }
            decryptPasswds.put(connName, true);
            String encryptedAlgorithm = passwd.substring(1, endIdx);
            passwd = passwd.substring(endIdx + 1);
            log.debug("正在解密加密密码：" + passwd);
            log.debug("解密类：" + decryptedClass);
            log.debug("解密方法：" + decryptedMethod);
            log.debug("解密算法：" + encryptedAlgorithm);

            String encryptedKey = configAttr.get("decryptedKey");
            Object obj = ReflectUtil.newInstance(decryptedClass);
            String[] param;
            // The decryption method gets either the text alone or the key followed by the text,
            // depending on whether decryptedKey is configured.
            if (StringUtil.isEmpty(encryptedKey)) {
                param = new String[1];
                param[0] = passwd;
            } else {
                param = new String[2];
                param[0] = encryptedKey;
                param[1] = passwd;
            }
            Object result = ReflectUtil.invokeMethod(obj, decryptedMethod, param);
            // 解密后的明文密码不写入日志
            log.debug("解密结果：" + (result == null ? null : "******"));
            // A null result keeps the undecrypted text as the password.
            if (result != null) {
                passwd = result.toString();
            }
            log.debug("解密密码：******");
        }
        return passwd;
    }

    public static List<Map> parseIpuConfig(HashMap<String, ?> data, String source) throws Exception {
        // Merges definitions from another source into the singleton; names already stored go
        // through setConfs' duplicate check, and the source label is recorded against the config
        // file name.
        List<Map> list = getInstance().parseIpuConfig(data);
        getInstance().getTranscationMap().putAll(list.get(1));
        log.debug("parseCacheConfig result:" + list);
        getInstance().setDataSource(DATABASE_CONFIG_FILE, source);
        return list;
    }

    public List<Map> parseIpuConfig(Map<String, ?> data) throws Exception {
        // 所有连接配置
        List<Map<String, Object>> configs = (List<Map<String, Object>>) data.get(ROOT_PATH);
        // 存储所有连接信息
        Map connectionsMap = new HashMap();
        // 存储各连接是否需要事务
        Map needTranscations = new HashMap();
        // 遍历连接配置
        for (Map<String, Object> config : configs) {
            // 临时存储对象，存储一个连接的所有信息
            Map<String, Object> dbMap = new HashMap<String, Object>();
            // 临时存储对象，存储一个连接的所有服务器信息
            List<Map<String, String>> dbServer = new ArrayList<>();
            // ipu-nosql.xml config_attr
            Map<String, String> configAttr = new HashMap<>();
            Map<String, String> dbAttrMap = (Map<String, String>) config.get(CONFIG_PATH_ARRT);
            List<Map<String, Object>> dbList = (List<Map<String, Object>>) config.get(CONFIG_PATH);
            // Each child of a connection is either a single name/value attribute or a servers
            // list; children with neither are skipped.
            for (Map<String, Object> map : dbList) {
                if (map.get(CONFIG_ATTR) != null) {
                    Map<String, String> configValue = (Map<String, String>) map.get(CONFIG_ATTR);
                    configAttr.put(configValue.get(ATTR_NAME), configValue.get(ATTR_VALUE));
                } else if (map.get(SERVERS_PATH) != null) {

                    List<Map<String, Object>> serverList = (List<Map<String, Object>>) map.get(SERVERS_PATH);
                    for(Map<String, Object> server : serverList){
                        dbServer.add((Map<String, String>) server.get(SERVER_ATTR));
                    }
                }
            }
            //解密密码
            String passwd = decryptPasswd(dbAttrMap.get(ATTR_NAME), configAttr);
            // Only a non-empty result is stored, so configAttr has no passwd key when credentials
            // are empty.
            if (!StringUtil.isEmpty(passwd)) {
                configAttr.put("passwd", passwd);
            }
            // 连接名称、类型、属性、服务器信息相应赋值
            dbMap.put(CONN_NAME, dbAttrMap.get(ATTR_NAME));
            dbMap.put(CONN_TYPE, dbAttrMap.get(ATTR_TYPE));
            dbMap.put(CONN_ATTR, configAttr);
            dbMap.put(CONN_SERVER, dbServer);
            // The version must be set before the getFixedName calls below, so tenant, transaction
            // flag and entry are all keyed by the versioned name, e.g. "mongo0.0" when no version
            // attribute exists; a missing needTranscation attribute becomes false.
            super.setFixedName(dbAttrMap.get(ATTR_NAME), configAttr.getOrDefault(CONFIG_VERSION, DEFAULT_VERSION));
            super.setTenantId(super.getFixedName(dbAttrMap.get(ATTR_NAME)), configAttr.get(CONFIG_TENANTID));
            // 增加是否需要事务字段
            needTranscations.put(super.getFixedName(dbAttrMap.get(ATTR_NAME)),
                    Boolean.valueOf(configAttr.get("needTranscation")));
            // 将连接相关信息存储
            super.setConfs(super.getFixedName(dbAttrMap.get(ATTR_NAME)), dbMap);
            // 存储连接名称与连接信息的对应关系
            connectionsMap.put(getFixedName(dbAttrMap.get(ATTR_NAME)), dbMap);
        }
        // Callers rely on this order: index 0 is the connection maps and index 1 the transaction
        // flags.
        List result = new ArrayList();
        result.add(connectionsMap);
        result.add(needTranscations);
        return result;
    }

    /**
     * 获取连接对应的租户ID
     *
     * @param connName 连接名称
     * @return 当前线程连接所对应的租户ID
     * @throws Exception 错误
     */
    public static String getTenantID(String connName) throws Exception {
        // Both the tenant lookup and its key use the calling thread's versioned name.
        return getInstance().getTenantId(getInstance().getFixedName(connName));
    }

    public static String getFixedCacheName(String connName) throws Exception {
        return getInstance().getFixedName(connName);
    }
}
