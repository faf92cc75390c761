/*
 * Caches query results for one area, keyed by the SQL text with its parameters applied. put and
 * get route a query to one Ehcache cache of the area by comparing the tables it reads with the
 * table lists of the area's definitions in the shared CacheDefineStore; the first fitting
 * definition wins. clearCache takes a modifying statement, works out the tables it changes and
 * removes every cached query in the area that reads any of them. Two memo maps keep the table
 * analysis per SQL string so a statement is parsed once until it is cleared.
 */
package bp.jdbc.framework.cache;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.util.DBInfoUtil;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.statistics.StatisticsGateway;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存管理类
 **/
public class JdbcSessionCacheManager {

    /**
     * Each manager builds its own EhCacheTool, and so its own CacheManager, from the platform's
     * configured path; the pool keeps one manager per area name.
     */
    public static JdbcSessionCacheManager newInstance(String cacheName, String dbType) {
        JdbcSessionCacheManager jdbcSessionCacheManager = new JdbcSessionCacheManager();
        jdbcSessionCacheManager.cacheName = cacheName;
        jdbcSessionCacheManager.dbType = dbType;
        jdbcSessionCacheManager.ehCacheTool = EhCacheTool.newInstance(
                BPJdbcContext.getInstance().getPlatformConfig().getEhcacheConfigPath());
        return jdbcSessionCacheManager;
    }

    /**
     * Area name used as the key into CacheDefineStore, not itself an Ehcache cache name.
     */
    private String cacheName = "";

    /**
     * 数据库类型
     */
    private String dbType = "";
    private EhCacheTool ehCacheTool;

    /**
     * 日志
     */
    private static Logger log = LoggerFactory.getLogger(JdbcSessionCacheManager.class);

    /**
     * 查询SQL对应的表集合，主要用于后缓存管理准备。
     */
    private final ConcurrentHashMap<String, List<String>> selSqlTables = new ConcurrentHashMap<>();

    /**
     * 执行SQL对应的表集合，主要用于更新SQL分析使用。
     */
    private final ConcurrentHashMap<String, List<String>> fireSqlTables = new ConcurrentHashMap<>();

    /**
     * 返回此区域下全部Cache对象
     * @return 未配置缓存定义时返回空列表
     */
    public List<Cache> getCacheList() {
        if (BPJdbcContext.getInstance().getCacheDefineStore().enableCacheDefine()) {
            // Each definition of the area maps to the cache under its full name, and getCache adds
            // any that is missing; an area with no definitions yields an empty list even when
            // other areas have some.
            return BPJdbcContext.getInstance().getCacheDefineStore().getCacheDefineMap(this.cacheName).values()
                    .stream().map(cacheDefineVO -> ehCacheTool.getCache(cacheDefineVO.getFullCacheName()))
                    .collect(Collectors.toList());
        } else {
            return Collections.EMPTY_LIST;
        }

    }

    /**
     * 返回此区域下全部CacheName
     * @return 未配置缓存定义时返回空列表
     */
    public List<String> getCacheNames() {
        if (BPJdbcContext.getInstance().getCacheDefineStore().enableCacheDefine()) {
            return BPJdbcContext.getInstance().getCacheDefineStore().getCacheDefineMap(this.cacheName).values()
                    .stream().map(cacheDefineVO -> cacheDefineVO.getFullCacheName())
                    .collect(Collectors.toList());
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * 基于本数据库SQL查询条件获取Cache对象
     * @param selSql 本数据区域中相应的SQL查询语句
     * @return 如果不存在则为NULL
     */
    public Cache getCacheBySelectSql(String selSql) {
        // Definitions are tried in the order they were put into the store, so that order decides
        // which cache a query lands in.
        Collection<CacheDefineVO> groupVOs = BPJdbcContext.getInstance().getCacheDefineStore()
            .getCacheDefineMap(this.cacheName).values();
        Optional<CacheDefineVO> optional = groupVOs.stream().findFirst();
        if (!optional.isPresent()) {
            return null;
        }
        CacheDefineVO firstGroupVO = optional.get();
        // 如果第一个分组是匹配所有则命中默认缓存分组
        if (firstGroupVO.getTables().equals("*")) {
            // A "*" table list on the first definition sends every query of the area to that cache
            // without parsing the SQL; "*" on a later definition is only compared as a literal
            // table name.
            return ehCacheTool.getCache(firstGroupVO.getFullCacheName());
        }

        // Tables come from the memo keyed by the SQL exactly as written.
        List<String> selTables = this.getSelTables(selSql);
        nextSearchGroup: for (CacheDefineVO groupVO : groupVOs) {
            // Entries are compared whole, ignoring case only, so spaces around the commas become
            // part of the table name.
            String[] groupTables = groupVO.getTables().split(",");
            // All-match: every table the query reads must be listed. With tables "orders,items", a
            // query on orders and items hits; one on orders and users moves on to the next
            // definition. A query with no recognised tables passes this test.
            if (PubUtil.isTrue(groupVO.getAllMatchTable())) {
                // 如果是全匹配表则遍历全部，并且每个都需要在查询语句中存在
                for (String selTable: selTables) {
                    boolean match = false;
                    for (String cacheTable : groupTables) {
                        if (selTable.equalsIgnoreCase(cacheTable)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        continue nextSearchGroup;
                    }
                }
                Cache cache = ehCacheTool.getCache(groupVO.getFullCacheName());
                if (cache == null) {
                    throw new NullPointerException("getCacheBySelectSql error: fullCacheName: " +
                            groupVO.getFullCacheName() + ", sql: " + selSql);
                }
                return cache;
            } else {
                // 如果是部分匹配表，则任意表匹配即可
                for (String cacheTable : groupTables) {
                    for (String selTable: selTables) {
                        if (selTable.equalsIgnoreCase(cacheTable)) {
                            Cache cache = ehCacheTool.getCache(groupVO.getFullCacheName());
                            if (cache == null) {
                                throw new NullPointerException("getCacheBySelectSql error: fullCacheName: " +
                                        groupVO.getFullCacheName() + ", sql: " + selSql);
                            }
                            return cache;
                        }
                    }
                }
            }
        }
        // No definition fits: put then stores nothing and get returns null.
        return null;
    }

    /**
     * 通过CacheName获取Cache对象，
     * @param name Cache名字
     * @return 获得到的Cache对象，获取不到时抛出NullPointerException
     */
    public Cache getCacheByName(String name) {
        // EhCacheTool.getCache adds a missing cache, so any name yields a cache here, created
        // empty if it was unknown.
        Cache cache = ehCacheTool.getCache(name);
        if (cache == null) {
            throw new NullPointerException("getCacheByName error: cacheName: " + name);
        }
        return cache;
    }

    /**
     * 获得缓存cache的统计类
     * @param cacheName
     * @return StatisticsGateway
     * */
    public StatisticsGateway getStatistics(String cacheName) {
        return getCacheByName(cacheName).getStatistics();
    }

    /**
     *
     * 获得缓存cache的List
     * @param cacheName
     *
     * @return List<String> java.lang.String
     * */
    public List<String> getSqlList(String cacheName) {
        // Keys are the parameter-applied SQL strings that put stored.
        return (List<String>) getCacheByName(cacheName).getKeys();
    }

    /**
     * 将一个SQL语句及执行结果缓存至管理器
     * @param sql 查询SQL
     * @param value 查询SQL返回对象
     */
    public void put(String sql, SqlParameter sqlParameter, Object value) {
        // The key is the SQL with its parameters applied, so different parameter values give
        // separate entries. get must build the same form. The cache is found from the SQL as
        // written: its tables do not change with the values, and the table memo then keeps one
        // entry per statement, not one per value.
        String statement = sql;
        sql = SQLUtil.getRawSql(sql, sqlParameter);
        // With no definitions anywhere put fails loudly, whereas get for the same query just
        // returns null.
        if (BPJdbcContext.getInstance().getCacheDefineStore().enableCacheDefine()) {
            Cache cache = this.getCacheBySelectSql(statement);
            if (cache == null) {
                return;
            }
            try {
                // Stored value is PubUtil.deepCopy's result, so it must be Serializable.
                Element element = new Element(sql, (Serializable) PubUtil.deepCopy(value));
                cache.put(element);
                log.debug("PutCache: [CACHE-NAME]: {} [SQL]: {}", this.cacheName, sql);
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("[cacheName: " + cache.getName()
                        + "][sql: " + sql + "] Cache put error: ", e);
            }
        } else {
            log.error("Cache put error: not config {}", BPJdbcContext.getInstance()
                    .getPlatformConfig().getCacheTableConfigPath());
            throw new RuntimeException("Cache put error: not config " + BPJdbcContext.getInstance()
                    .getPlatformConfig().getCacheTableConfigPath());
        }
    }

    /**
     * 获得查询语句中对应的表
     * @param selectSql 查询SQL语句
     * @return 表名列表
     */
    private List<String> getSelTables(String selectSql) {
        // Check and store are separate steps, so two threads missing together may both parse; the
        // later put replaces the earlier list.
        if (this.selSqlTables.containsKey(selectSql)) {
            return this.selSqlTables.get(selectSql);
        }
        // Table extraction depends on the database type given when the manager was created.
        List<String> tables = DBInfoUtil.getTableNamesBySql(selectSql, this.dbType);
        this.selSqlTables.put(selectSql, tables);
        return tables;
    }

    /**
     * 获得执行语句中对应的变化表
     * @param fireSql 执行SQL语句
     * @return
     */
    private List<String> getChangeTables(String fireSql) {
        if (this.fireSqlTables.containsKey(fireSql)) {
            return this.fireSqlTables.get(fireSql);
        }
        // Change tables come from SQLUtil.analyseChangeTables and, unlike select tables, do not
        // depend on dbType.
        List<String> tables = SQLUtil.analyseChangeTables(fireSql);
        this.fireSqlTables.put(fireSql, tables);
        return tables;
    }

    /**
     * 判断 指定的SQL语句是否包含指定的某个表
     * @param selectSql 查询SQL语句
     * @param tables 包含的表
     * @return 如果指定SQL语句中存在任意表参数则返回 true 否则返回 false
     */
    public boolean matchTable(String selectSql, List<String> tables) {
        // Any overlap, ignoring case, is enough: a query on ORDERS matches the list ["orders"].
        List<String> curTables = this.getSelTables(selectSql);
        for (String table : tables) {
            for (String curTable : curTables) {
                if (curTable.equalsIgnoreCase(table)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据 [修改的SQL语句] 分析涉及到的表名并清除涉及到此表的全部缓存，此方法会根据属于那个区域而定
     * @param fireSql [修改的SQL语句]
     */
    public void clearCache(String fireSql) {
        // Empty caches are skipped before the modifying statement is analysed.
        List<Cache> caches = this.getCacheList();
        for (Cache cache : caches) {
            List keys = cache.getKeys();
            if (keys == null || keys.isEmpty()) {
                continue;
            }
            List<String> tables = this.getChangeTables(fireSql);
            log.debug("-- >> Clearing the cache involving tables: {}", tables);
            log.debug("-- [FIRE-SQL]: {}", fireSql);
            boolean noMatch = true;
            // 一个CACHE存在多个key的问题
            int clearedCount = 0;
            for (Object selectSql : keys) {
                // Keys are the parameter-applied SQL, so this parses and memoizes those strings
                // rather than the statements as written.
                if (this.matchTable(selectSql.toString(), tables)) {
                    noMatch = false;
                    cache.remove(selectSql);
                    // The memo entry for a removed key goes with it, keeping the memo no larger
                    // than the cached keys that were cleared.
                    this.selSqlTables.remove(selectSql);
                    // Dropping the fire memo here means the next cache in the loop analyses the
                    // statement again through getChangeTables.
                    this.fireSqlTables.remove(fireSql);
                    log.debug("-- Cleared cache [{}]: [CACHE-NAME]: {} [SQL]: {}", ++clearedCount, this.cacheName, selectSql);
                }
            }
            if (noMatch) {
                log.debug("-- << No matching cache found, skipping.");
            } else {
                log.debug("-- << Clear completed.");
            }
        }
    }

    /**
     * The key must be in the parameter-applied form that put used; it is tried in every cache of
     * the area.
     */
    public void remove(String key) {
        List<Cache> caches = this.getCacheList();
        for (Cache cache : caches) {
            cache.remove(key);
            log.debug("ClearCache: [CACHE-NAME]: {}", cache.getName());
        }
    }


    /**
     * 清空全部缓存
     */
    public void removeAll() {
        // Besides emptying every cache of the area, both memo maps are reset.
        List<Cache> caches = this.getCacheList();
        for (Cache cache : caches) {
            cache.removeAll();
            log.debug("ClearCache: [CACHE-NAME]: {}", cache.getName());
        }
        this.selSqlTables.clear();
        this.fireSqlTables.clear();
    }

    /**
     * 获得缓存
     * @param selSql  查询SQL
     * @param <T>     T
     * @return 相应的对象
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String selSql, SqlParameter sqlParameter) {
        // Routing uses the SQL as written, as put does, so both pick the same cache; only
        // afterwards is the key form built.
        Cache cache = this.getCacheBySelectSql(selSql);
        selSql = SQLUtil.getRawSql(selSql, sqlParameter);
        if (cache == null) {
            // 如果没有相应的数据缓存则直接返回NULL
            return null;
        }
        Element cacheElement = cache.get(selSql);
        if (cacheElement == null) {
            return null;
        }
        try {
            T value = (T) PubUtil.deepCopy(cacheElement.getObjectValue());
            log.debug("GetCache: [CACHE-NAME]: {} [SQL]: {}", cache.getName(), selSql);
            return value;
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("[cacheName: " + cache.getName()
                    + "][sql: " + selSql + "] Cache get error: ", e);
        }
    }

}
