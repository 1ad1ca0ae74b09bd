/*
 * Holds the in-memory registry that config loaders fill: configuration objects keyed by versioned
 * name, per-name source timestamps, current and past version strings, tenant IDs, and a per-thread
 * map from plain name to versioned name. Subclasses call setFixedName to record a version, then
 * getFixedName gives the key under which setConfs stores an entry and getConfs reads it. Versions
 * and tenants sit in concurrent maps shared by all threads. The plain-to-versioned mapping is kept
 * per thread and is filled lazily from the shared current version.
 */
package com.ai.ipu.nosql.config;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@NonJavaDoc
public class BaseConfig {
    protected static final String LOCAL_FILE = "localFile";


    /**
     * Version used when a connection's attributes give none, so a name "mongo" becomes the key
     * "mongo0.0".
     */
    protected static final String DEFAULT_VERSION = "0.0";

    // 配置中version字段
    protected static final String CONFIG_VERSION = "version";
    // 配置中tenantId字段
    protected static final String CONFIG_TENANTID = "tenantId";

    /**
     * 存储所有配置的map
     */
    private Map<String, Object> confsMap = new HashMap<String, Object>();

    /**
     * Maps a config file name to each source it was loaded from and the time of the latest load
     * from that source.
     */
    private Map<String, Map<String, Long>> dataSourcesMap = new HashMap<String, Map<String, Long>>();


    /**
     * 存储配置名与带版本号名称的对应关系
     */
    private ThreadLocal<Map<String, String>> fixedNames = new ThreadLocal<Map<String, String>>() {

        @Override
        protected Map<String, String> initialValue() {
            return new HashMap<String, String>();
        }
    };

    /**
     * 存储配置名与租户ID的对应关系
     */
    private ConcurrentMap<String, String> tenantIds = new ConcurrentHashMap<String, String>();
    /**
     * 存储每个文件历史版本号，in内存
     */
    private ConcurrentMap<String, Map<String, Long>> versionsHisMap = new ConcurrentHashMap<String, Map<String, Long>>();
    /**
     * 存储每个文件的当前版本号 in内存
     */
    private ConcurrentMap<String, String> versionsMap = new ConcurrentHashMap<String, String>();


    /**
     * A duplicate versioned name keeps the first object and passes the new one to IpuUtility.error
     * instead of overwriting it.
     */
    protected void setConfs(String fixedName, Object obj) throws Exception {
        if (confsMap.containsKey(fixedName)) {
            IpuUtility.error("配置已经存在！请检查配置：" + obj);
        } else {
            confsMap.put(fixedName, obj);
        }
    }

    protected Object getConfs(String fixedName) {
        return getConfs().get(fixedName);
    }

    protected Map<String, Object> getConfs() {
        return confsMap;
    }

    protected void setDataSource(String configName, String dataSource) {
        // Loading the same source again only refreshes its timestamp, since the inner map is keyed
        // by source.
        if (getDataSource().containsKey(configName)) {
            getDataSource().get(configName).put(dataSource, System.currentTimeMillis());
        } else {
            Map<String, Long> map = new HashMap<String, Long>();
            map.put(dataSource, System.currentTimeMillis());
            getDataSource().put(configName, map);
        }
    }

    protected Map<String, Long> getDataSource(String configName) {
        return getDataSource().get(configName);
    }

    protected Map<String, Map<String, Long>> getDataSource() {
        return dataSourcesMap;
    }

    protected Map<String, Map<String, Long>> getVersionHis() {
        return versionsHisMap;
    }

    protected Map<String, Long> getVersionHis(String name) {
        return getVersionHis().get(name);
    }

    protected String getVersion(String name) {
        return versionsMap.get(name);
    }

    protected void setVersion(String name, String version) {
        // Only a real change is recorded: the replaced version, if non-empty, goes into the
        // history with the time it was superseded, so the first version set for a name leaves no
        // history entry.
        if (!Objects.equal(version, getVersion(name))) {
            String oldVersion = versionsMap.put(name, version);
            if (!StringUtil.isEmpty(oldVersion)) {
                if (getVersionHis(name) == null) {
                    getVersionHis().put(name, new HashMap<String, Long>());
                }
                getVersionHis(name).put(oldVersion, System.currentTimeMillis());
            }
        }
    }

    /**
     * 获取实际使用的配置的ID，有版本号优先取版本号
     *
     * @return 实际使用的配置的ID
     */
    protected String getFixedName(String name) throws Exception {
        //在相同线程未发现版本号 且内存中有记录版本号，使用内存中版本号
        if (StringUtil.isEmpty(fixedNames.get().get(name)) && !StringUtil.isEmpty(getVersion(name))) {
            // Copies the shared current version into this thread's map, so a thread that never
            // parsed the config still resolves "mongo" to "mongo0.0".
            setFixedName(name, getVersion(name));
        }
        // With no version known anywhere, the plain name is its own key.
        return fixedNames.get().get(name) == null ? name : fixedNames.get().get(name);
    }

    protected void setFixedName(String name, String version) throws Exception {
        setVersion(name, version);
        // Records the version both globally and for the calling thread; the key is plain
        // concatenation, e.g. "cache" plus "1.2" gives "cache1.2".
        fixedNames.get().put(name, name + version);
    }

    /**
     * 获取配置名对应的租户ID
     *
     * @param name
     * @return
     */
    protected String getTenantId(String name) throws Exception {
        return tenantIds.get(name);
    }

    protected void setTenantId(String name, String tenantId) throws Exception {
        // Empty tenant IDs are ignored, so an earlier non-empty value for the name stays in place.
        if (!StringUtil.isEmpty(tenantId)) {
            tenantIds.put(name, tenantId);
        }
    }
}
