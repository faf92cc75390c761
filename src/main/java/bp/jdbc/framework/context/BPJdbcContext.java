/*
 * Keeps process-wide startup state for named datasource stores and drives their initialisation. A
 * lazily created singleton records four things per store name: an initialised flag, the startup
 * properties, and a map from datasource name to whether a test connection succeeded, while
 * DataSourceStoreManager holds the datasource definitions themselves. The path-based init prints
 * the banner and loads the optional cache-table XML. It then reads the datasource XML, adding a
 * profile suffix and encryption as configured, and hands the list to the list-based init. That
 * init checks for duplicate names, registers the list, probes each enabled pool, and only then
 * marks the store initialised. Availability queries throw until that flag is set.
 */
package bp.jdbc.framework.context;

import bp.jdbc.framework.ConnectionException;
import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.cache.CacheDefineStore;
import bp.jdbc.framework.cache.CacheDefineVO;
import bp.jdbc.framework.cache.CacheXmlService;
import bp.pub.util.FileUtil;
import bp.pub.util.PubUtil;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * 全局上下文资源存储器
 */
public class BPJdbcContext {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private volatile static BPJdbcContext bpJDBCContext;

    public final static String BP_JDBC_VERSION = "v2.0.0";

    /**
     * Placeholder inside bp-jdbc-banner.txt that init replaces with BP_JDBC_VERSION before
     * printing.
     */
    public final static String VAR_BP_JDBC_VERSION = "${bp_jdbc_version}";

    public final static String BP_JDBC_CMD_TIPS = "(Tips: You can use the BPJdbcCmdMain class in the bp.jdbc.framework.command package to run the bp-jdbc command-line tool, which will make it more convenient for you to create configuration files!)";

    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public final static BPJdbcContext getInstance() {
        if (bpJDBCContext == null) {
            synchronized (BPJdbcContext.class) {
                if (bpJDBCContext == null) {
                    bpJDBCContext = new BPJdbcContext();
                }
            }
        }
        return bpJDBCContext;
    }

    /**
     * Renames whichever thread first calls getInstance to "BPJdbc-" plus its id, e.g. a thread
     * with id 1 becomes "BPJdbc-1".
     */
    private BPJdbcContext() {
        Thread thread = Thread.currentThread();
        thread.setName("BPJdbc-" + thread.getId());
    }

    /**
     * One XML service reused by every path-based init; its file path and encoded flag are reset on
     * each call before reading.
     */
    private BPJdbcSourceXmlService bpJDBCSourceXmlService = new BPJdbcSourceXmlService();

    private Logger logger = LoggerFactory.getLogger(BPJdbcContext.class);

    /**
     * Store name to initialised flag. Only the end of the list-based init sets it true;
     * re-initialisation and a caught failure in the path-based init set it false.
     */
    private final ConcurrentHashMap<String, Boolean> initializedStore = new ConcurrentHashMap<>();

    /**
     * Stored at the very start of the list-based init, so even a store whose datasource list is
     * empty has properties recorded.
     */
    private final ConcurrentHashMap<String, BPJdbcProperties> bpJdbcPropertiesStore = new ConcurrentHashMap<>();

    /**
     * Store name to (datasource name to probe result). Disabled datasources never get an entry
     * here.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Boolean>> dsConnectionAvailableMap = new ConcurrentHashMap<>();

    /**
     * Filled only by path-based init when useCache is on, keyed by each definition's tables;
     * nothing in this class removes entries.
     */
    private final CacheDefineStore cacheDefineStore = new CacheDefineStore();

    /**
     * Store name used by both initDefault overloads and by PlatformConfig.getBPJdbcProperties.
     */
    public final static String DEFAULT_STORE_NAME = "default";

    /**
     * A single config shared by all stores, so the last init call decides the profile and the
     * recorded file paths.
     */
    private final PlatformConfig platformConfig = new PlatformConfig();

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    /**
     * 平台配置
     */
    public class PlatformConfig {
        private String profilesActive;
        private String cacheTableConfigPath;
        private String datasourceConfigPath;
        /**
         * Replaced by the profile variant during a useCache init when a profile is active;
         * otherwise keeps this default.
         */
        private String ehcacheConfigPath = "classpath:bp-jdbc-ehcache.xml";

        public String getEhcacheConfigPath() {
            return ehcacheConfigPath;
        }

        public void setEhcacheConfigPath(String ehcacheConfigPath) {
            this.ehcacheConfigPath = ehcacheConfigPath;
        }

        public String getCacheTableConfigPath() {
            return cacheTableConfigPath;
        }

        public void setCacheTableConfigPath(String cacheTableConfigPath) {
            this.cacheTableConfigPath = cacheTableConfigPath;
        }

        public String getDatasourceConfigPath() {
            return datasourceConfigPath;
        }

        public void setDatasourceConfigPath(String datasourceConfigPath) {
            this.datasourceConfigPath = datasourceConfigPath;
        }

        public String getProfilesActive() {
            return profilesActive;
        }

        public void setProfilesActive(String profilesActive) {
            this.profilesActive = profilesActive;
        }

        /**
         * Always reads the default store's properties, whichever store was initialised last.
         */
        public BPJdbcProperties getBPJdbcProperties() {
            return BPJdbcContext.getInstance().getBPJdbcProperties(DEFAULT_STORE_NAME);
        }
    }

    /**
     * 获取数据表和缓存定义关系存储仓库
     *
     * @return
     */
    public CacheDefineStore getCacheDefineStore() {
        return cacheDefineStore;
    }

    public boolean isInitialized(String dsStoreName) {
        return PubUtil.isTrue(initializedStore.get(dsStoreName));
    }

    public BPJdbcProperties getBPJdbcProperties(String dsStoreName) {
        return bpJdbcPropertiesStore.get(dsStoreName);
    }

    public DataSourceStoreManager getDataSourceStoreManager() {
        return DataSourceStoreManager.getInstance();
    }

    /**
     * Registers the list with the store manager under storeName; called by the list-based init
     * only after the duplicate-name check passes.
     */
    protected void setDataSourceVOs(String storeName, List<DataSourceVO> dataSourceVOList) {
        DataSourceStoreManager.getInstance().put(storeName, dataSourceVOList);
    }

    /**
     * 获取带 profile 激活配置的文件路径
     *
     * @param path
     * @return
     */
    private String getProfilesActiveFilePath(String path) {
        // Inserts "-<profile>" before every ".xml" in the path, e.g.
        // "classpath:bp-jdbc-datasource.xml" with profile "dev" becomes
        // "classpath:bp-jdbc-datasource-dev.xml".
        return path.replace(".xml", "-" + platformConfig.getProfilesActive() + ".xml");
    }

    /**
     * 初始化工厂
     *
     * @param datasourceXmlConfigPath
     * @param storeName               数据源仓库名称
     * @param bpJdbcProperties
     */
    public void init(String datasourceXmlConfigPath, String storeName, BPJdbcProperties bpJdbcProperties) {
        // A failure to read the banner is only logged; startup carries on.
        if (bpJdbcProperties.getBanner()) {
            try {
                System.out.println("\r\n" + FileUtil.read(new ClassPathResource("bp-jdbc-banner.txt")).replace(VAR_BP_JDBC_VERSION, BP_JDBC_VERSION) + "\r\n");
            } catch (IOException e) {
                logger.error("BP-JDBC start error: The file 'bp-jdbc-banner.txt' read fail:", e);
            }
        }

        logger.info("Starting BP-JDBC...");
        logger.info("Version: {}", BP_JDBC_VERSION);

        // An empty path returns before any state changes, so an already initialised store keeps
        // its flag and availability map.
        if (PubUtil.isEmpty(datasourceXmlConfigPath)) {
            logger.error("BP-JDBC start error: The datasource file path cannot be null.");
            return;
        }

        // Re-initialising drops the old availability map and clears the flag first, so queries
        // throw until the new init completes.
        if (isInitialized(storeName)) {
            logger.info("BP-JDBC start waring: The datasource warehouse [" + storeName + "] has already been initialized, will reinitialize.");
            removeDataSourceAvailable(storeName);
            initializedStore.put(storeName, false);
        }

        // Copied even when null, so a later init without a profile clears the profile set by an
        // earlier one.
        platformConfig.setProfilesActive(bpJdbcProperties.getProfilesActive());

        logger.info("Profiles-active: {}", PubUtil.isNotEmpty(platformConfig.getProfilesActive()) ? platformConfig.getProfilesActive() : "<not enabled>");

        // 读取 profiles-active 配置文件
        if (PubUtil.isNotEmpty(platformConfig.getProfilesActive())) {
            datasourceXmlConfigPath = getProfilesActiveFilePath(datasourceXmlConfigPath);
        }
        platformConfig.setDatasourceConfigPath(datasourceXmlConfigPath);

        logger.info("Datasource profiles: {}", datasourceXmlConfigPath);
        logger.info("Datasource store name: {}", storeName);
        logger.info("LogSql   : {}", bpJdbcProperties.isLogSql());
        logger.info("FormatSql: {}", bpJdbcProperties.isFormatSql());
        logger.info("UseCache : {}", bpJdbcProperties.isUseCache());

        if (bpJdbcProperties.isUseCache()) {
            // 加载缓存表配置
            CacheXmlService cacheXmlService = new CacheXmlService();
            // Starts from the default path CacheXmlService reports and rewrites it only when a
            // profile is active.
            String cacheTableConfigPath = cacheXmlService.getXmlManagerConfiguration().path();

            if (PubUtil.isNotEmpty(platformConfig.getProfilesActive())) {
                // 获取 ehcache 文件 Profile 存在的路径 (from the base name, so a re-init does not add it twice)
                platformConfig.setEhcacheConfigPath(getProfilesActiveFilePath("classpath:bp-jdbc-ehcache.xml"));
                // 获取缓存表配置文件 Profile 存在的路径
                cacheTableConfigPath = getProfilesActiveFilePath(cacheTableConfigPath);
            }

            platformConfig.setCacheTableConfigPath(cacheTableConfigPath);

            logger.info("Loading the configuration file {}...", cacheTableConfigPath);
            cacheXmlService.setXmlFilePath(cacheTableConfigPath);

            // This throw sits outside the try below, so a missing cache-table file reaches the
            // caller instead of being logged.
            if (!cacheXmlService.existsFile()) {
                // 没有配置文件,抛出异常
                throw new DataSourceFileNotFoundException(String.format("BP-JDBC start error: You have enabled useCache, but the %s has not been configured." +
                        " Please create the %s or disable useCache.\n" +
                        BP_JDBC_CMD_TIPS, cacheTableConfigPath, cacheTableConfigPath));
            }

            for (CacheDefineVO cacheDefineVO : cacheXmlService.getAll()) {
                // Each definition is registered against its table list so later lookups by table
                // can find its cache.
                cacheDefineStore.putCacheDefine(cacheDefineVO.getTables(), cacheDefineVO);

                logger.info("FullCacheName: {}, description: {}, tables: {}, allMatchTable: {}",
                        cacheDefineVO.getFullCacheName(),
                        cacheDefineVO.getDescription(),
                        cacheDefineVO.getTables(),
                        cacheDefineVO.getAllMatchTable());
            }

            logger.info("loading completed.");
        }

        // Points the shared service at the resolved, possibly profile-suffixed, datasource path.
        bpJDBCSourceXmlService.setXmlFilePath(datasourceXmlConfigPath);

        // Catches everything from here on, including a missing datasource file and a
        // DataSourceNameRepeatException from the list-based init; these are logged and leave the
        // store flagged not initialised instead of propagating.
        try {
            // 加载配置文件
            if (!bpJDBCSourceXmlService.existsFile()) {
                // 没有配置文件,抛出异常
                throw new DataSourceFileNotFoundException(String.format("BP-JDBC start error: Datasource profiles %s was not found, please create.\n" +
                        BP_JDBC_CMD_TIPS, datasourceXmlConfigPath));
            }

            // getEncrypted yields true when the property was explicitly set to null, so that case
            // takes the encrypted branch.
            boolean encrypted = bpJdbcProperties.getEncrypted();

            logger.info("Encrypted: {}", encrypted);

            if (!encrypted) {
                bpJDBCSourceXmlService.setEncoded(false);
                init(bpJDBCSourceXmlService.getList(), storeName, bpJdbcProperties);
            } else {
                bpJDBCSourceXmlService.setEncoded(true);
                List<DataSourceVO> dataSourceVOs = bpJDBCSourceXmlService.getList();
                // If the file still holds plaintext, it is saved back encrypted and then re-read,
                // so the list passed on matches what is now on disk.
                if (bpJDBCSourceXmlService.isNeedEncryptRewrite()) {
                    // 重新保存,进行加密
                    bpJDBCSourceXmlService.saveListCover(dataSourceVOs);
                    logger.info("BP-JDBC encrypt rewrite: The plaintext in the datasource configuration has been encrypted and rewrite.");
                    dataSourceVOs = bpJDBCSourceXmlService.getList();
                }
                init(dataSourceVOs, storeName, bpJdbcProperties);
            }
        } catch (Exception e) {
            logger.error("BP-JDBC start error: ", e);
            initializedStore.put(storeName, false);
        }
    }

    /**
     * 放入数据源可用情况
     *
     * @param storeName
     * @param dsName
     * @param available
     */
    private void putDataSourceAvailable(String storeName, String dsName, boolean available) {
        // Creates the store's inner map the first time a result is recorded for that store.
        if (!dsConnectionAvailableMap.containsKey(storeName)) {
            dsConnectionAvailableMap.put(storeName, new ConcurrentHashMap<>());
        }
        dsConnectionAvailableMap.get(storeName).put(dsName, available);
    }

    /**
     * 返回数据源是否可用
     *
     * @param storeName
     * @param dsName
     * @return
     */
    public boolean isDataSourceAvailable(String storeName, String dsName) {
        // Null means no probe result exists for the name. That covers a disabled datasource, an
        // unknown name, or an entry removed through removeDataSourceAvailable.
        Boolean available = getDataSourceAvailableMap(storeName).get(dsName);
        if (available == null) {
            throw new ConnectionException("Datasource [" + dsName + "] not found in the datasource warehouse [" + storeName + "]");
        }
        return available;
    }

    /**
     * 返回指定数据源仓库的所有数据源可用情况
     *
     * @param storeName
     * @return
     */
    public Map<String, Boolean> getDataSourceAvailableMap(String storeName) {
        // Initialisation is checked first, so isDataSourceAvailable and exitsUnavailableDataSource
        // also throw for an uninitialised store.
        if (!isInitialized(storeName)) {
            throw new ConnectionException("The datasource warehouse [" + storeName + "] has not been initialized. Please initialize it before calling isDataSourceAvailable!");
        }
        // For an initialised store with no entries, such as after
        // removeDataSourceAvailable(storeName), a new empty map is returned without being stored,
        // so writes to it are lost.
        return dsConnectionAvailableMap.getOrDefault(storeName, new ConcurrentHashMap<>());
    }

    /**
     * 是否存在不可用的数据源
     *
     * @param storeName
     * @return
     */
    public boolean exitsUnavailableDataSource(String storeName) {
        // True if any probed datasource failed; an empty map gives false.
        return getDataSourceAvailableMap(storeName).values().stream().anyMatch(available -> !available);
    }

    /**
     * 加载指定数据源的连接可用状态
     *
     * @param storeName
     * @param dataSourceVOS
     */
    private void loadDataSourceAvailable(String storeName, Collection<DataSourceVO> dataSourceVOS) {
        DruidPooledConnection connection = null;
        for (DataSourceVO dsVO : dataSourceVOS) {
            String dsName = dsVO.getName();
            try {
                // Disabled datasources are skipped without recording a result, so querying them
                // later throws.
                if (PubUtil.isTrue(dsVO.getDisabled())) {
                    // 跳过不启用的数据源
                    logger.info("Datasource [" + dsName + "] is disabled, skip initialize");
                    continue;
                }

                // Each probe reconfigures the existing pool so a failed acquire is not retried,
                // keeping startup from hanging on an unreachable database.
                DruidDataSource dds = DataSourceStoreManager.getInstance().getDataSource(dsName, storeName);
                // 连接不上,立即中断
                dds.setBreakAfterAcquireFailure(true);
                // 连接失败,重试次数0
                dds.setConnectionErrorRetryAttempts(0);
                dds.setNotFullTimeoutRetryCount(-1);

                // 从连接池中获取连接, 等待2000毫秒
                connection = dds.getConnection(2000);

                // A null connection after the 2000 ms wait counts as unavailable, just like an
                // exception.
                if (connection == null) {
                    logger.info("Datasource [" + dsName + "] initialize error");
                    putDataSourceAvailable(storeName, dsName, false);
                } else {
                    logger.debug("CacheName: {}", dsVO.getCacheName());
                    logger.info("Datasource [" + dsName + "] initialized");
                    putDataSourceAvailable(storeName, dsName, true);
                }
            } catch (Exception e) {
                logger.error("Datasource [" + dsName + "] initialize error", e);
                putDataSourceAvailable(storeName, dsName, false);
            } finally {
                // 关闭连接
                if (connection != null) {
                    try {
                        // Closing a pooled connection hands it back to the pool; a failure to
                        // close is ignored and does not change the recorded result.
                        connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }
    }

    /**
     * 移除上下文中的所有数据源可用情况
     *
     * @param storeName
     */
    public void removeDataSourceAvailable(String storeName) {
        // Removes the whole store entry. Later availability lookups on an initialised store then
        // read an empty map.
        dsConnectionAvailableMap.remove(storeName);
    }

    /**
     * 移除上下文中指定的数据源可用情况
     *
     * @param storeName
     * @param dsName
     */
    public void removeDataSourceAvailable(String storeName, String dsName) {
        // Does nothing if the store has no availability map.
        if (dsConnectionAvailableMap.containsKey(storeName)) {
            dsConnectionAvailableMap.get(storeName).remove(dsName);
        }
    }

    /**
     * 加载指定数据源的连接可用状态
     *
     * @param storeName
     * @param dsName
     */
    public void reloadDataSourceAvailable(String storeName, String dsName) {
        // Re-probes one datasource by looking up its definition in the store manager, overwriting
        // its earlier result.
        loadDataSourceAvailable(storeName, Collections.singletonList(DataSourceStoreManager.getInstance().getDataSourceVO(dsName, storeName)));
    }

    /**
     * 加载指定数据源仓库的连接可用状态
     *
     * @param storeName
     */
    public void reloadDataSourceAvailable(String storeName) {
        // Re-probes every datasource registered for the store; this does not check or change the
        // initialised flag.
        loadDataSourceAvailable(storeName, DataSourceStoreManager.getInstance().getAllDataSourceVOs(storeName).values());
    }

    /**
     * 检查是否有重复的数据源名称
     *
     * @param dataSourceVOs
     */
    private void checkRepeatDataSourceName(List<DataSourceVO> dataSourceVOs) {
        // Counts matches for each entry, so a name is collected once however often it repeats;
        // e.g. names a, b, a, a give "a".
        List<String> repeatDsNames = new ArrayList<>();
        for (DataSourceVO dataSourceVO : dataSourceVOs) {
            // 数据源名称相同的数量大于1
            if (dataSourceVOs.stream().filter(p -> p.getName().equals(dataSourceVO.getName())).count() > 1
                    && !repeatDsNames.contains(dataSourceVO.getName())) {
                repeatDsNames.add(dataSourceVO.getName());
            }
        }
        if (!repeatDsNames.isEmpty()) {
            // Thrown before setDataSourceVOs, so a list with duplicates never reaches the store
            // manager.
            throw new DataSourceNameRepeatException("The following datasource names are duplicated. Please correct them: " + PubUtil.join(repeatDsNames, ","));
        }
    }

    /**
     * 初始化工厂
     *
     * @param dataSourceVOs
     * @param storeName        数据源仓库名称
     * @param bpJdbcProperties
     */
    public void init(List<DataSourceVO> dataSourceVOs, String storeName, BPJdbcProperties bpJdbcProperties) {
        // Recorded before the empty check, so properties exist even for a store that ends up
        // uninitialised.
        bpJdbcPropertiesStore.put(storeName, bpJdbcProperties);
        // An empty or null list logs and returns without setting the initialised flag, so
        // availability queries for this store keep throwing.
        if (PubUtil.isEmpty(dataSourceVOs)) {
            logger.error("BP-JDBC start error: not exists datasource bean config. If profiles is encrypted, please set encrypted is true.");
            return;
        }

        // 检查是否有重复的数据源名称
        checkRepeatDataSourceName(dataSourceVOs);

        //设置数据源配置列表
        setDataSourceVOs(storeName, dataSourceVOs);

        //验证数据源仓库是否存在
        getDataSourceStoreManager().storeNameRequiredNonNullAndExists(storeName);

        //初始化连接池
        DruidPooledConnection connection = null;
        // Probes each enabled datasource with the same fail-fast settings as
        // loadDataSourceAvailable; one failure is recorded as unavailable and does not stop the
        // rest.
        for (DataSourceVO dsVO : dataSourceVOs) {
            String dsName = dsVO.getName();
            try {
                if (PubUtil.isTrue(dsVO.getDisabled())) {
                    // 跳过不启用的数据源
                    logger.info("Datasource [" + dsName + "] is disabled, skip initialize");
                    continue;
                }

                DruidDataSource dds = DataSourceStoreManager.getInstance().getDataSource(dsName, storeName);
                // 连接不上,立即中断
                dds.setBreakAfterAcquireFailure(true);
                // 连接失败,重试次数0
                dds.setConnectionErrorRetryAttempts(0);
                dds.setNotFullTimeoutRetryCount(-1);

                logger.info("Datasource [" + dsName + "] initializing...");

                // 从连接池中获取连接, 等待2000毫秒
                connection = dds.getConnection(2000);

                if (connection == null) {
                    logger.info("Datasource [" + dsName + "] initialize error");
                    putDataSourceAvailable(storeName, dsName, false);
                } else {
                    logger.debug("CacheName: {}", dsVO.getCacheName());
                    logger.info("Datasource [" + dsName + "] initialized");
                    // 标记数据源可用
                    putDataSourceAvailable(storeName, dsName, true);
                }
            } catch (Exception e) {
                logger.error("Datasource [" + dsName + "] initialize error", e);
                putDataSourceAvailable(storeName, dsName, false);
            } finally {
                // 关闭连接
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }

        logger.info("BP-JDBC started.");

        // Set true once every datasource has been tried, even when some probes failed; callers
        // should check exitsUnavailableDataSource.
        initializedStore.put(storeName, true);
    }

    /**
     * 初始化工厂
     *
     * @param xmlConfigPath
     * @param bpJdbcProperties
     */
    public void initDefault(String xmlConfigPath, BPJdbcProperties bpJdbcProperties) {
        // Path-based init against the "default" store.
        init(xmlConfigPath, DEFAULT_STORE_NAME, bpJdbcProperties);
    }

    /**
     * 初始化工厂
     *
     * @param dataSourceVOs
     * @param bpJdbcProperties
     */
    public void initDefault(List<DataSourceVO> dataSourceVOs, BPJdbcProperties bpJdbcProperties) {
        // List-based init against the "default" store, skipping XML loading, the banner and cache
        // setup.
        init(dataSourceVOs, DEFAULT_STORE_NAME, bpJdbcProperties);
    }
}
