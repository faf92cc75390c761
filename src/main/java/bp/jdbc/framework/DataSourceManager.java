/*
 * Keeps one store's data source descriptors, and the Druid connection pools built from them, in
 * two concurrent maps keyed by name. The descriptor map holds every entry, disabled ones included,
 * while the pool map gets entries only for enabled descriptors. newInstance fills both from a
 * list, and putDataSource and removeDataSource keep them in step, closing any pool they drop.
 * createDataSource turns a descriptor into a DruidDataSource: it loads druid.* properties, then
 * fixes the wait and retry settings and adds wall, stat and log filters.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.druid.filter.BPSlf4jLogFilter;
import bp.pub.util.PubUtil;

import com.alibaba.druid.filter.stat.StatFilter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.wall.WallConfig;
import com.alibaba.druid.wall.WallFilter;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceManager {

    /**
     * Instances come only from newInstance.
     */
    private DataSourceManager() {

    }

    /**
     * Every descriptor by name, disabled or not; getDataSource consults this map before the pool
     * map.
     */
    private final ConcurrentHashMap<String, DataSourceVO> dataSourceVOConcurrentHashMap = new ConcurrentHashMap<String, DataSourceVO>();

    /**
     * Pools for enabled descriptors only.
     */
    private final ConcurrentHashMap<String, DruidDataSource> dataSourceConcurrentHashMap = new ConcurrentHashMap<String, DruidDataSource>();

    /**
     * With duplicate names, the later descriptor replaces the earlier one in the descriptor map;
     * if any createDataSource call throws, the exception escapes and no manager is returned.
     */
    public static DataSourceManager newInstance(List<DataSourceVO> dataSourceVOList) {
        DataSourceManager dataSourceManager = new DataSourceManager();
        dataSourceVOList.forEach((DataSourceVO dataSourceVO) -> {
            dataSourceManager.dataSourceVOConcurrentHashMap.put(dataSourceVO.getName(), dataSourceVO);
            // Disabled descriptors are kept for lookup but get no pool, and createDataSource is
            // never called for them, since it would throw.
            if (!PubUtil.isTrue(dataSourceVO.getDisabled())) {
                dataSourceManager.dataSourceConcurrentHashMap.put(dataSourceVO.getName(),
                    createDataSource(dataSourceVO));
            }
        });
        return dataSourceManager;
    }

    /**
     * Replaces the descriptor under dsName. A disabled descriptor builds no pool, and
     * getDataSource checks the flag first and rejects the name. The pool it replaces is closed.
     */
    public void putDataSource(String dsName, DataSourceVO dataSourceVO) {
        // The descriptor is stored first, even when it is disabled, so getDataSource can report
        // the name as disabled rather than unknown.
        this.dataSourceVOConcurrentHashMap.put(dsName, dataSourceVO);
        DruidDataSource replaced;
        if (!PubUtil.isTrue(dataSourceVO.getDisabled())) {
            // The new pool is built before the map changes; if createDataSource throws, the new
            // descriptor is already stored but the old pool stays in place.
            replaced = this.dataSourceConcurrentHashMap.put(dsName, createDataSource(dataSourceVO));
        } else {
            replaced = this.dataSourceConcurrentHashMap.remove(dsName);
        }
        if (replaced != null) {
            // Closed only after it has left the map, so later lookups get the new pool or none.
            replaced.close();
        }
    }

    /**
     * An unknown name is a no-op in both maps.
     */
    public void removeDataSource(String dsName) {
        this.dataSourceVOConcurrentHashMap.remove(dsName);
        DruidDataSource removed = this.dataSourceConcurrentHashMap.remove(dsName);
        if (removed != null) {
            removed.close();
        }
    }

    /**
     * Returns the live map, not a copy, so edits through it change this manager.
     */
    public ConcurrentHashMap<String, DruidDataSource> getDataSources() {
        return this.dataSourceConcurrentHashMap;
    }

    /**
     * Also the live map, disabled descriptors included.
     */
    public ConcurrentHashMap<String, DataSourceVO> getDataSourceVOs() {
        return this.dataSourceVOConcurrentHashMap;
    }

    public DataSourceVO getDataSourceVO(String dataSourceName) {
        return this.dataSourceVOConcurrentHashMap.get(dataSourceName);
    }

    /**
     * Checks run in this order: null name, name absent from the descriptor map, descriptor
     * disabled; each one throws before the pool map is read.
     */
    public DruidDataSource getDataSource(String dataSourceName) throws RuntimeException {
        if (dataSourceName == null) {
            throw new IllegalArgumentException("参数dataSourceName不能为空");
        }

        if (!this.dataSourceVOConcurrentHashMap.containsKey(dataSourceName)) {
            throw new IllegalArgumentException("数据源[" + dataSourceName + "]在" + "datasource.xml中不存在");
        }
        if (PubUtil.isTrue(this.getDataSourceVO(dataSourceName).getDisabled())) {
            throw new IllegalStateException("数据源[" + dataSourceName + "]已被禁用！");
        }

        return this.dataSourceConcurrentHashMap.get(dataSourceName);
    }

    /**
     * Static so that newInstance and putDataSource share it; it refuses null and disabled
     * descriptors before building anything.
     */
    public static DruidDataSource createDataSource(DataSourceVO dataSourceVO) throws RuntimeException {

        if (dataSourceVO == null) {
            throw new IllegalArgumentException("参数dataSourceVO不能为空");
        }
        if (PubUtil.isTrue(dataSourceVO.getDisabled())) {
            throw new IllegalStateException("数据源[" + dataSourceVO.getName() + "]已被禁用！");
        }

        Properties defaultProperties = new Properties();
        // The defaults table stays empty, so every value Druid reads comes from the setProperty
        // calls below.
        Properties properties = new Properties(defaultProperties);
        properties.setProperty("druid.name", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getName()));
        // The URL comes from getUrlTranslateClasspath.
        properties.setProperty("druid.url", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getUrlTranslateClasspath()));
        properties.setProperty("druid.username", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getUsername()));
        properties.setProperty("druid.password", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getPassword()));
        properties.setProperty("druid.testWhileIdle", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getTestWhileIdle()));
        properties.setProperty("druid.testOnBorrow", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getTestOnBorrow()));
        properties.setProperty("druid.validationQuery", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getValidationQuery()));
        properties.setProperty("druid.useGlobalDataSourceStat",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getUseGlobalDataSourceStat()));
        properties.setProperty("druid.asyncInit", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getAsyncInit()));

        // Filter classes named in the descriptor; the wall, stat and log filters further down are
        // added separately through getProxyFilters.
        properties.setProperty("druid.filters", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getFilterClasses()));
        properties.setProperty("druid.stat.sql.MaxSize", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMaxSize()));

        properties.setProperty("druid.clearFiltersEnable",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getClearFiltersEnable()));
        properties.setProperty("druid.resetStatEnable",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getResetStatEnable()));
        // Whatever this sets is overwritten by the setNotFullTimeoutRetryCount(-1) call after the
        // properties are applied.
        properties.setProperty("druid.notFullTimeoutRetryCount",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getNotFullTimeoutRetryCount()));

        properties.setProperty("druid.timeBetweenEvictionRunsMillis",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getTimeBetweenEvictionRunsMillis()));
        properties.setProperty("druid.maxWaitThreadCount",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMaxWaitThreadCount()));
        properties.setProperty("druid.failFast", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getFailFast()));
        properties.setProperty("druid.phyTimeoutMillis",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getPhyTimeoutMillis()));

        properties.setProperty("druid.minEvictableIdleTimeMillis",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMinEvictableIdleTimeMillis()));
        properties.setProperty("druid.maxEvictableIdleTimeMillis",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMaxEvictableIdleTimeMillis()));
        properties.setProperty("druid.keepAlive", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getKeepAlive()));
        properties.setProperty("druid.poolPreparedStatements",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getPoolPreparedStatements()));
        properties.setProperty("druid.initVariants", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getInitVariants()));
        properties.setProperty("druid.initGlobalVariants",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getInitGlobalVariants()));
        properties.setProperty("druid.useUnfairLock", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getUseUnfairLock()));

        properties.setProperty("druid.driverClassName", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getDriverClassName()));
        properties.setProperty("druid.initialSize", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getInitialSize()));
        properties.setProperty("druid.minIdle", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMinIdle()));
        properties.setProperty("druid.maxActive", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMaxActive()));
        properties.setProperty("druid.killWhenSocketReadTimeout",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getKillWhenSocketReadTimeout()));
        properties.setProperty("druid.connectProperties", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getConnectProperties()));
        properties.setProperty("druid.maxPoolPreparedStatementPerConnectionSize",
            PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getMaxPoolPreparedStatementPerConnectionSize()));
        properties.setProperty("druid.initConnectionSqls", PubUtil.getValueStringBlankAsStrNull(dataSourceVO.getInitConnectionSqls()));


        DruidDataSource druidDataSource = new DruidDataSource();
        // Properties are applied first, so the explicit setters below win over them.
        druidDataSource.configFromPropety(properties);


        // A maxWait that PubUtil.isEmpty reports empty falls back to 10000 ms, giving
        // setMaxWait(10000L).
        String maxWait = dataSourceVO.getMaxWait();
        if (PubUtil.isEmpty(maxWait)) {
            maxWait = "10000";
        }
        druidDataSource.setMaxWait(PubUtil.getValueLong(maxWait));
        // Druid takes no property for the wait between connection-error retries.
        if (PubUtil.isNotEmpty(dataSourceVO.getTimeBetweenConnectErrorMillis())) {
            druidDataSource.setTimeBetweenConnectErrorMillis(PubUtil.getValueLong(dataSourceVO.getTimeBetweenConnectErrorMillis()));
        }
        // These three settings are the same for every pool, whatever the descriptor says.
        druidDataSource.setBreakAfterAcquireFailure(true);
        druidDataSource.setConnectionErrorRetryAttempts(0);
        druidDataSource.setNotFullTimeoutRetryCount(-1);



        // Missing filter flags default to true and are written back into the descriptor, so it is
        // changed in place and later readers see true.
        if (dataSourceVO.getWallFilterEnable() == null) {
            dataSourceVO.setWallFilterEnable(true);
        }
        if (dataSourceVO.getStatFilterEnable() == null) {
            dataSourceVO.setStatFilterEnable(true);
        }
        if (dataSourceVO.getLogFilterEnable() == null) {
            dataSourceVO.setLogFilterEnable(true);
        }
        if (dataSourceVO.getWallFilterEnable()) {
            WallFilter wf = new WallFilter();
            wf.setDbType(dataSourceVO.getDbType());
            // Rules load from a path built on the database type; for example, dbType mysql reads
            // META-INF/druid/wall/mysql.
            WallConfig wc = new WallConfig("META-INF/druid/wall/" + dataSourceVO.getDbType());




            // These settings relax the loaded rules: always-true WHERE and HAVING go unchecked,
            // and double-constant conditions, always-true or always-false AND conditions, several
            // statements per call and SQL comments are allowed.
            wc.setSelectWhereAlwayTrueCheck(false);
            wc.setSelectHavingAlwayTrueCheck(false);
            wc.setConditionDoubleConstAllow(true);
            wc.setMultiStatementAllow(true);
            wc.setCommentAllow(true);

            wc.setConditionAndAlwayTrueAllow(true);
            wc.setConditionAndAlwayFalseAllow(true);

            wf.setConfig(wc);

            // Violations are logged but not thrown, so the offending SQL still runs.
            wf.setLogViolation(true);
            wf.setThrowException(false);

            druidDataSource.getProxyFilters().add(wf);
        }
        if (dataSourceVO.getStatFilterEnable()) {
            StatFilter sf = new StatFilter();
            sf.setDbType(dataSourceVO.getDbType());
            sf.setLogSlowSql(true);
            // SQL slower than 10000 ms is logged as slow, and statistics merge statements that
            // differ only in constant values.
            sf.setSlowSqlMillis(10000L);
            sf.setMergeSql(true);

            druidDataSource.getProxyFilters().add(sf);
        }
        if (dataSourceVO.getLogFilterEnable()) {
            BPSlf4jLogFilter slf = new BPSlf4jLogFilter();

            // Connection and result set events are logged only on error, while statement activity,
            // including parameters and executable SQL, is logged in full and pretty-printed.
            slf.setConnectionCloseAfterLogEnabled(false);
            slf.setConnectionCommitAfterLogEnabled(false);
            slf.setConnectionConnectAfterLogEnabled(false);
            slf.setConnectionConnectBeforeLogEnabled(false);
            slf.setConnectionLogEnabled(false);
            slf.setConnectionLogErrorEnabled(true);
            slf.setConnectionRollbackAfterLogEnabled(false);
            slf.setDataSourceLogEnabled(true);

            slf.setResultSetCloseAfterLogEnabled(false);
            slf.setResultSetLogEnabled(false);
            slf.setResultSetLogErrorEnabled(true);
            slf.setResultSetNextAfterLogEnabled(false);
            slf.setResultSetOpenAfterLogEnabled(false);

            slf.setStatementCloseAfterLogEnabled(false);
            slf.setStatementCreateAfterLogEnabled(false);
            slf.setStatementExecutableSqlLogEnable(true);
            slf.setStatementExecuteAfterLogEnabled(true);
            slf.setStatementExecuteAfterLogEnabled(true);
            slf.setStatementExecuteBatchAfterLogEnabled(true);
            slf.setStatementExecuteQueryAfterLogEnabled(true);
            slf.setStatementExecuteUpdateAfterLogEnabled(true);
            slf.setStatementLogEnabled(true);
            slf.setStatementLogErrorEnabled(true);
            slf.setStatementParameterClearLogEnable(true);
            slf.setStatementParameterSetLogEnabled(true);
            slf.setStatementPrepareAfterLogEnabled(true);
            slf.setStatementPrepareCallAfterLogEnabled(true);
            slf.setStatementSqlPrettyFormat(true);

            // Added last, so with all three enabled the proxy filter order is wall, stat, log.
            druidDataSource.getProxyFilters().add(slf);
        }

        return druidDataSource;
    }
}
