/*
 * Keeps cache definitions grouped by area name, each area holding its definitions in insertion
 * order under a caller-chosen key. putCacheDefine files a definition under the area named by the
 * definition itself. getCacheDefineMap tolerates an unknown area, while getCacheDefine expects the
 * area to exist.
 */
package bp.jdbc.framework.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存区域维护类
 **/
public class CacheDefineStore implements Serializable {
    private final Map<String, LinkedHashMap<String, CacheDefineVO>> cacheDefineStore = new LinkedHashMap();

    public CacheDefineStore() {
    }

    public Map<String, CacheDefineVO> getCacheDefineMap(String cacheName) {
        Map cacheDefines = this.cacheDefineStore.get(cacheName);
        if (cacheDefines == null) {
            return Collections.emptyMap();
        }
        return cacheDefines;
    }

    public boolean enableCacheDefine() {
        return !this.cacheDefineStore.isEmpty();
    }

    public CacheDefineVO getCacheDefine(String cacheName, String name) {
        // The area must already be present: for an unknown cacheName the outer get returns null
        // and the chained get throws NullPointerException.
        return this.cacheDefineStore.get(cacheName).get(name);
    }

    public void putCacheDefine(String key, CacheDefineVO val) {
        String cacheName = val.getCacheName();
        LinkedHashMap<String, CacheDefineVO> stringCacheDefineVOMap = this.cacheDefineStore.get(cacheName);
        if (stringCacheDefineVOMap == null) {
            stringCacheDefineVOMap = new LinkedHashMap();
            this.cacheDefineStore.put(cacheName, stringCacheDefineVOMap);
        }
        // A repeated key replaces the earlier definition but keeps its original position in the
        // area's order.
        stringCacheDefineVOMap.put(key, val);
    }

    public void clearCacheDefines() {
        this.cacheDefineStore.clear();
    }
}
