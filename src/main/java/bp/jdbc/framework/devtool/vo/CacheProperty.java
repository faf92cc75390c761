/*
 * Holds the settings for one named cache and the CacheDefineVO entries bound to it. Each setter
 * returns this, so calls can be chained. Call order matters: setName must run before
 * setCacheDefineVOs, because that method copies the current name into entries that have none.
 * Defaults are 10000 elements, not eternal, 120 seconds idle and live time, and overflow to disk
 * on.
 */
package bp.jdbc.framework.devtool.vo;

import bp.jdbc.framework.cache.CacheDefineVO;
import bp.pub.ids.UUIDGenerator;

import java.io.Serializable;

/**
 * 缓存配置类
 */
public class CacheProperty implements Serializable {

    private String name;//cache name
    private int maxElementsInMemory = 10000; //缓存最大数量，默认10000
    private boolean eternal = false; //缓存是否持久有效，默认是false;若是，则会永久缓存
    private int timeToIdleSeconds = 120; //缓存失效的最大闲暇时间,默认是120(闲暇时间超过这个参数，则对象失效)
    private int timeToLiveSeconds = 120; //缓存失效的最大存活时间，秒，默认是120
    private boolean overflowToDisk = true;//超过最大缓存数时是否将对象序列化到磁盘上，默认为true

    /**
     * The array passed in is stored as is, not copied, so the entries changed in setCacheDefineVOs
     * are the caller's own objects.
     */
    private CacheDefineVO[] cacheDefineVOS;
    public String getName() {
        return name;
    }

    public CacheProperty setName(String name) {
        this.name = name;
        return this;
    }

    public CacheDefineVO[] getCacheDefineVOs() {
        return cacheDefineVOS;
    }

    /**
     * Overwrites every entry's id with UUIDGenerator.getUUID(), so calling it twice gives the
     * entries new ids. A null array is stored and the loop is skipped, while a null element throws
     * NullPointerException at the setId call.
     */
    public CacheProperty setCacheDefineVOs(CacheDefineVO... cacheDefineVOs) {
        this.cacheDefineVOS = cacheDefineVOs;
        if(cacheDefineVOs != null)
        {
            for(CacheDefineVO cacheDefineVO : cacheDefineVOs)
            {
                cacheDefineVO.setId(UUIDGenerator.getUUID());
                // An entry that already has a cache name keeps it. Any other entry gets the name
                // set so far, or null if setName has not yet been called.
                if(cacheDefineVO.getCacheName() == null)
                    cacheDefineVO.setCacheName(this.name);
            }

        }
        return this;
    }

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public CacheProperty setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
        return this;
    }

    public boolean isEternal() {
        return eternal;
    }

    public CacheProperty setEternal(boolean eternal) {
        this.eternal = eternal;
        return this;
    }

    public int getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public CacheProperty setTimeToIdleSeconds(int timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
        return this;
    }

    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public CacheProperty setTimeToLiveSeconds(int timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
        return this;
    }

    public boolean isOverflowToDisk() {
        return overflowToDisk;
    }

    public CacheProperty setOverflowToDisk(boolean overflowToDisk) {
        this.overflowToDisk = overflowToDisk;
        return this;
    }
}
