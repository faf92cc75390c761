/*
 * Plain bean of cache settings whose property names follow Ehcache cache attributes such as memory
 * and disk limits, idle and live times and eviction policy. It is package-private and deprecated,
 * and holds values only, with no checking or conversion.
 */
package bp.jdbc.framework.cache;

import bp.pub.valueobject.BaseVO;

/**
 * 缓存配置封装
 *
 **/
@Deprecated
class CacheStrategyVO extends BaseVO {
    private String name;
    /**
     * Numeric limits are held as text, so whoever reads them must parse them, and a non-numeric
     * value is not rejected here.
     */
    private String maxElementsInMemory;
    private String maxElementsOnDisk;
    /**
     * Boolean wrapper, so null stays distinct from false and can mean the setting was never given.
     */
    private Boolean eternal;
    /**
     * Unlike eternal and diskPersistent, this flag is kept as a String and needs its own parsing.
     */
    private String overflowToDisk;
    private String timeToIdleSeconds;
    /**
     * Time values are text as well; nothing here fixes the unit beyond the field name.
     */
    private String timeToLiveSeconds;
    private Boolean diskPersistent;
    private String diskExpiryThreadIntervalSeconds;
    private String diskSpoolBufferSizeMB;
    /**
     * Policy is carried as a free-form name; no check limits it to the values the cache library
     * accepts.
     */
    private String memoryStoreEvictionPolicy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(String maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public String getMaxElementsOnDisk() {
        return maxElementsOnDisk;
    }

    public void setMaxElementsOnDisk(String maxElementsOnDisk) {
        this.maxElementsOnDisk = maxElementsOnDisk;
    }

    public Boolean getEternal() {
        return eternal;
    }

    public void setEternal(Boolean eternal) {
        this.eternal = eternal;
    }

    public String getOverflowToDisk() {
        return overflowToDisk;
    }

    public void setOverflowToDisk(String overflowToDisk) {
        this.overflowToDisk = overflowToDisk;
    }

    public String getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(String timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public String getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(String timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public Boolean getDiskPersistent() {
        return diskPersistent;
    }

    public void setDiskPersistent(Boolean diskPersistent) {
        this.diskPersistent = diskPersistent;
    }

    public String getDiskExpiryThreadIntervalSeconds() {
        return diskExpiryThreadIntervalSeconds;
    }

    public void setDiskExpiryThreadIntervalSeconds(String diskExpiryThreadIntervalSeconds) {
        this.diskExpiryThreadIntervalSeconds = diskExpiryThreadIntervalSeconds;
    }

    public String getDiskSpoolBufferSizeMB() {
        return diskSpoolBufferSizeMB;
    }

    public void setDiskSpoolBufferSizeMB(String diskSpoolBufferSizeMB) {
        this.diskSpoolBufferSizeMB = diskSpoolBufferSizeMB;
    }

    public String getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public void setMemoryStoreEvictionPolicy(String memoryStoreEvictionPolicy) {
        this.memoryStoreEvictionPolicy = memoryStoreEvictionPolicy;
    }
}
