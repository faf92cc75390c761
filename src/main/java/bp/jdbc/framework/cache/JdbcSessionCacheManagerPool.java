/*
 * Process-wide singleton that hands out one JdbcSessionCacheManager per cache area name.
 * getJdbcSessionCacheManager resolves a data source by store and name, substituting defaults for
 * empty arguments, and data sources that report the same cache name share one manager.
 */
package bp.jdbc.framework.cache;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.pub.util.PubUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库缓存池
 *
 *
 */
public class JdbcSessionCacheManagerPool {

    private static volatile JdbcSessionCacheManagerPool singleton;

    /**
     * 私有化构造
     */
    private JdbcSessionCacheManagerPool() {
    }

    /**
     * 缓存cacheName和cacheManager的映射
     */
    public Map<String, JdbcSessionCacheManager> pools = new ConcurrentHashMap<>();

    /**
     * 获得单例
     * @return 单例实例
     */
    public static final JdbcSessionCacheManagerPool getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (singleton == null) {
            synchronized (JdbcSessionCacheManagerPool.class) {
                if (singleton == null) {
                    singleton = new JdbcSessionCacheManagerPool();
                }
            }
        }
        return singleton;
    }

    /**
     * 获得一个JdbcSessionCacheManager
     * @param dsStoreName 组
     * @param dataSourceName 名
     * @return 相应的JdbcSessionCacheManager，数据源不存在时抛出IllegalArgumentException
     */
    public static final JdbcSessionCacheManager getJdbcSessionCacheManager(String dsStoreName,
                                                                           String dataSourceName) {
        // Empty arguments fall back to store "default" and data source "platform".
        if (PubUtil.isEmpty(dsStoreName)) {
            dsStoreName = "default";
        }
        if (PubUtil.isEmpty(dataSourceName)) {
            dataSourceName = "platform";
        }
        DataSourceVO dataSourceVO = DataSourceStoreManager.getInstance().getDataSourceVO(
                dataSourceName, dsStoreName);
        if (dataSourceVO == null) {
            throw new IllegalArgumentException("Datasource [dsStoreName: " + dsStoreName
                    + "][dataSourceName: " + dataSourceName + "] is not exists!");
        }
        String cacheName = dataSourceVO.getCacheName();
        // computeIfAbsent builds a manager once per cache name; the database type of the first
        // data source to ask is kept for every later one sharing that name.
        return JdbcSessionCacheManagerPool.getInstance().pools.computeIfAbsent(cacheName,
                name -> JdbcSessionCacheManager.newInstance(name, dataSourceVO.getDbType()));
    }

}
