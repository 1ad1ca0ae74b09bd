package com.ai.ipu.nosql;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * nosql操作的通用接口定义
 *
 */
public interface INoSql {
    
    /**
     * 启动事务
     * 
     * @throws Exception
     */
    public void startTransaction() throws Exception;

    /**
     * 提交事务
     * 
     * @throws Exception
     */
    public void commitTransaction() throws Exception;

    /**
     * 事务回滚
     * 
     * @throws Exception
     */
    public void abortTransaction() throws Exception;
    
    /**
     * 插入单条数据
     * 
     * @param data
     *            插入的数据
     * @throws Exception
     */
    public void executeInsert(JSONObject data) throws Exception;
    
    /**
     * 通用的插入方法
     * 
     * @param sql
     *            插入的语句
     * @throws Exception
     */
    public long executeInsert(String sql) throws Exception;
    
    /**
     * 删除数据
     * 
     * @param conditions
     *            删除数据的条件
     * @throws Exception
     */
    public void executeDeleteMany(String conditions) throws Exception;

    /**
     * 删除数据
     * 
     * @param conditions
     *            删除数据的条件
     * @throws Exception
     */
    public void executeDeleteLast(String conditions) throws Exception;

    /**
     * 通用的删除数据方法
     * 
     * @param sql
     *            删除的语句
     * @throws Exception
     */
    public long executeDelete(String sql) throws Exception;

    /**
     * 更新多条数据
     * 
     * @param conditions
     *            更新数据的条件
     * @param data
     *            更新的数据
     * @throws Exception
     */
    public void executeUpdateMany(String conditions, String data) throws Exception;

    /**
     * 更新第一条数据
     * 
     * @param conditions
     *            更新数据的条件
     * @param data
     *            更新的数据
     * @throws Exception
     */
    public void executeUpdateFirst(String conditions, String data) throws Exception;

    /**
     * 更新最后一条数据
     *
     * @param conditions
     *            更新数据的条件
     * @param data
     *            更新的数据
     * @throws Exception
     */
    public void executeUpdateLast(String conditions, String data) throws Exception;

    /**
     * 通用的更新方法
     *
     * @param sql
     *            更新的语句
     * @throws Exception
     */
    public long executeUpdate(String sql) throws Exception;

    /**
     * 查询满足条件的总条数
     *
     * @param collection 集合名称
     * @return
     * @throws Exception
     */
    public long takeRecordNum(String collection) throws Exception;
    
    /**
     * 查询单条数据
     *
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @return
     * @throws Exception
     */
    public String executeSelectOne(String collection, String conditions) throws Exception;
    
    /**
     * 查询单条数据
     * 
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @param fieldName
     *            返回字段，集合
     * @return
     * @throws Exception
     */
    public String executeSelectOne(String collection, String conditions, String fieldName) throws Exception;
    
    /**
     * 查询多条数据
     * 
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @return 可序列化对象
     */
    public List<String> executeSelect(String collection, String conditions) throws Exception;
    
    /**
     * 查询多条数据
     * 
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @param fieldName
     *            返回字段，集合
     * @return 可序列化对象
     * @throws Exception
     */
    public List<String> executeSelect(String collection, String conditions, String fieldName) throws Exception;

    /**
     * 查询多条数据
     *
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @return 可序列化对象
     */
    public List<String> executeSelect(String collection, String conditions, int limit) throws Exception;

    /**
     * 查询多条数据
     *
     * @param collection
     *            集合名称
     * @param conditions
     *            条件
     * @param fieldName
     *            返回字段，集合
     * @return 可序列化对象
     * @throws Exception
     */
    public List<String> executeSelect(String collection, String conditions, String fieldName, int limit) throws Exception;

    /**
     * 通用的查询方法
     * 
     * @param sql
     *            查询的语句
     * @return 可序列化对象
     * @throws Exception
     */
    public List<String> executeSelect(String sql) throws Exception;
    
    /**
     * 获取集合的指定字段的数据
     * 
     * @param collection
     *            集合的名称
     * @return 指定集合的指定字段的数据
     */

    public List<String> getCollectionFields(String collection);

    /**
     * 通用的聚合查询
     * 
     * @param collection
     *            集合名称
     * @param fieldName
     *            分组字段
     * @param methodName
     *            聚合方法
     * @param conditions
     *            操作字段
     * @param sort
     *            排序
     * @param selectValue
     *            分组后展示多少个数据
     * @return
     * @throws Exception
     */
    public List<String> executeAggregateSelect(String collection, String fieldName, String methodName,
            String conditions, String sort, boolean selectValue) throws Exception;
    
    /**
     * Generic query driven by a condition map. The keys it accepts are defined by each
     * implementation, not by this interface.
     */
    public List<String> selectByCond(Map<String, Object> cond) throws Exception;
    
    /**
     * Map-driven insert. Returns a count whose meaning is defined by the implementation.
     */
    public long insert(Map<String, Object> cond) throws Exception;
    
    /**
     * Map-driven update. The first map selects the records and the second carries the new values,
     * as each implementation reads them.
     */
    public long update(Map<String, Object> cond, Map<String, Object> cond2) throws Exception;
    
    /**
     * Map-driven delete. Returns a count from the implementation.
     */
    public long delete(Map<String, Object> cond) throws Exception;
    
}
