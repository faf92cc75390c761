/*
 * Registers DataSourceManager instances by store name in one static concurrent map, reached
 * through a singleton created on first use. Per-store calls first check the store through
 * storeNameRequiredNonNullAndExists, then delegate to that store's manager, so a store must be
 * added with put before any other call names it. The one-argument overloads use the "default"
 * store.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.context.BPJdbcContext;
import bp.pub.util.PubUtil;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceStoreManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DataSourceStoreManager dataSourceStoreManager = null;
    
    public static final String DEFAULT_STORE_NAME = "default";

    private DataSourceStoreManager() {

    }

    /**
     * Static, so every instance sees the same stores.
     */
    private static final ConcurrentHashMap<String, DataSourceManager> dataSourceManagerStore = new ConcurrentHashMap<String, DataSourceManager>();


    public static final DataSourceStoreManager getInstance() {
        if (dataSourceStoreManager == null) {
            synchronized(DataSourceStoreManager.class) {
                if (dataSourceStoreManager == null) {
                    dataSourceStoreManager = new DataSourceStoreManager();
                }
            }
        }

        return dataSourceStoreManager;
    }

    /**
     * A snapshot list of the store names at call time.
     */
    public List<String> getStoreNames() {
        return Collections.list(getDataSourceStores().keys());
    }

    public ConcurrentHashMap<String, DataSourceManager> getDataSourceStores() {
        return dataSourceManagerStore;
    }

    public DataSourceManager getDataSourceManager(String storeName) {
        storeNameRequiredNonNullAndExists(storeName);
        return dataSourceManagerStore.get(storeName);
    }

    /**
     * A name that PubUtil.isEmpty treats as empty raises IllegalArgumentException; an unregistered
     * name raises DataStoreNotFoundException.
     */
    public void storeNameRequiredNonNullAndExists(String storeName) throws RuntimeException {
        if (PubUtil.isEmpty(storeName)) {
            throw new IllegalArgumentException("The parameter storeName cannot be empty");
        } else {
            if (!isExistsStoreName(storeName)) {
                throw new DataStoreNotFoundException("The datasource warehouse ["+storeName+"] does not exist. Please check whether the datasource configuration file is correct!");
            }
        }
    }

    public boolean isExistsStoreName(String storeName) {
        return dataSourceManagerStore.containsKey(storeName);
    }

    public void put(String storeName, List<DataSourceVO> dataSourceVOList) {
        // Replaces any manager already under the name; if newInstance throws, the store is left as
        // it was.
        dataSourceManagerStore.put(storeName, DataSourceManager.newInstance(dataSourceVOList));
    }

    public ConcurrentHashMap<String, DruidDataSource> getDataSources(String storeName) {
        return getDataSourceManager(storeName).getDataSources();
    }

    public List<String> getEnabledDataSourceNames(String storeName) {
        return Collections.list(getEnabledDataSourceVOs(storeName).keys());
    }

    public List<String> getAllDataSourceNames(String storeName) {
        return Collections.list(getAllDataSourceVOs(storeName).keys());
    }

    /**
     * The null check comes before the store check, so a null name fails with
     * IllegalArgumentException even for an unknown store.
     */
    public DruidDataSource getDataSource(String dataSourceName, String storeName) {
        if (dataSourceName == null) {
            throw new IllegalArgumentException("The parameter dataSourceName cannot be empty");
        }

        return getDataSourceManager(storeName).getDataSource(dataSourceName);
    }

    public DruidDataSource getDataSource(String dataSourceName) {
        return getDataSource(dataSourceName, DEFAULT_STORE_NAME);
    }

    /**
     * Builds a fresh map on each call, keyed by each descriptor's getName and leaving out disabled
     * ones; adding to or removing from it does not touch the store.
     */
    public ConcurrentHashMap<String, DataSourceVO> getEnabledDataSourceVOs(String storeName) {

        storeNameRequiredNonNullAndExists(storeName);

        final ConcurrentHashMap<String, DataSourceVO> newDsMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, DataSourceVO> dsMap = dataSourceManagerStore.get(storeName).getDataSourceVOs();
        for (final DataSourceVO dataSourceVO : dsMap.values()) {
            if (!PubUtil.isTrue(dataSourceVO.getDisabled())) {
                newDsMap.put(dataSourceVO.getName(), dataSourceVO);
            }
        }

        return newDsMap;
    }

    /**
     * Unlike the enabled view, this is the manager's live map, disabled entries included.
     */
    public ConcurrentHashMap<String, DataSourceVO> getAllDataSourceVOs(String storeName) {
        return getDataSourceManager(storeName).getDataSourceVOs();
    }

    public DataSourceVO getDataSourceVO(String dataSourceName, String storeName) {
        if (dataSourceName == null) {
            throw new IllegalArgumentException("The parameter dataSourceName cannot be empty");
        }

        // An unknown name raises DataSourceNotFoundException here, whereas getDataSource raises
        // IllegalArgumentException for the same case.
        return Optional.ofNullable(getDataSourceManager(storeName).getDataSourceVO(dataSourceName))
            .orElseThrow(() -> new DataSourceNotFoundException(dataSourceName, storeName));
    }

    public DataSourceVO getDataSourceVO(String dataSourceName) {
        return getDataSourceVO(dataSourceName, DEFAULT_STORE_NAME);
    }

    public void putDataSource(String storeName, DataSourceVO dataSourceVO) {
        if (dataSourceVO == null) {
            throw new IllegalArgumentException("The parameter dataSourceVO cannot be empty");
        }
        if (dataSourceVO.getName() == null) {
            throw new IllegalArgumentException("The parameter dataSourceVO.getName cannot be empty");
        }
        // The descriptor's own name is the key, so a descriptor with an existing name replaces
        // that entry and its pool.
        final String dsName = dataSourceVO.getName();

        getDataSourceManager(storeName).putDataSource(dsName, dataSourceVO);
    }

    public void removeDataSource(String storeName, String dataSourceName) {
        if (dataSourceName == null) {
            throw new IllegalArgumentException("The parameter dataSourceName cannot be empty");
        }

        getDataSourceManager(storeName).removeDataSource(dataSourceName);

        // Runs only after the manager removal succeeds; an unknown store throws before
        // BPJdbcContext is called.
        BPJdbcContext.getInstance().removeDataSourceAvailable(storeName, dataSourceName);
    }
}
