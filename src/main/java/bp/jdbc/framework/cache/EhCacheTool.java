/*
 * Wraps a single Ehcache CacheManager built from a configuration file and addresses entries by
 * cache name and string key. getCache adds any cache that does not exist yet, so put, get, remove
 * and removeAll each work on a name never declared in the file. Values pass through
 * PubUtil.deepCopy on the way in and on the way out, so they must be Serializable.
 */
package bp.jdbc.framework.cache;

import bp.pub.util.FileUtil;
import bp.pub.util.PubUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EHCACHE工具类
 */
public class EhCacheTool {

    private static Logger log = LoggerFactory.getLogger(EhCacheTool.class);

    private CacheManager cacheManager;

    /**
     * Instances come only from newInstance, which sets cacheManager; every other method relies on
     * it being set.
     */
    private EhCacheTool() {
    }

    /**
     * 获得EhCacheTool实例
     *
     * @param configPath
     * @return
     */
    public static EhCacheTool newInstance(String configPath) {
        EhCacheTool ehCacheTool = new EhCacheTool();
        // The stream is closed once the manager has been built from it.
        try (InputStream inputStream = FileUtil.getInputStream(configPath)) {
            ehCacheTool.cacheManager = CacheManager.newInstance(inputStream);
        } catch (IOException e) {
            // Any IOException, while opening or while closing the stream, is reported as a missing
            // configuration file.
            throw new RuntimeException("Ehcache profiles: " + configPath + " was not found.");
        }
        return ehCacheTool;
    }

    /**
     * 根据[cacheName]获取Cache对象
     *
     * @param cacheName
     * @return 不存在时自动添加名为[cacheName]的Cache并返回
     */
    public Cache getCache(String cacheName) {
        Cache cache = this.cacheManager.getCache(cacheName);
        if (cache != null) {
            return cache;
        } else {
            // A cache added by name alone takes the manager's default cache settings.
            this.cacheManager.addCache(cacheName);
            return this.cacheManager.getCache(cacheName);
        }
    }

    /**
     * 获得cacheName列表
     *
     * @return
     */
    public String[] getCacheNames() {
        return this.cacheManager.getCacheNames();
    }

    public void clearAll() {
        this.cacheManager.clearAll();
        log.debug("Empty all cache.");
    }

    /**
     * 截取键值
     *
     * @param value
     * @return
     */
    public String getShortValue(Object value) {
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        final int maxLength = 1000;
        if (text.length() > maxLength) {
            // A 1500-character text comes back as its first 1000 characters plus "...", 1003
            // characters in all; text of 1000 or fewer is unchanged.
            text = text.substring(0, maxLength) + "...";
        }
        return text;
    }

    /**
     * 将一个对象缓存
     *
     * @param cacheName
     * @param key
     * @param value
     */
    public void put(String cacheName, String key, Object value) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            try {
                // The element stores what PubUtil.deepCopy returns; its IOException or
                // ClassNotFoundException is rethrown unchecked with the cache name and key.
                Element element = new Element(key, (Serializable) PubUtil.deepCopy(value));
                cache.put(element);
                log.debug("PutCache: [CACHE-NAME]: {} [KEY]: {}", cacheName, key);
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("[cacheName: " + cacheName + "][key: " + key + "] Cache put error: ", e);
            }
        }
    }

    /**
     * 删除指定key的cache
     *
     * @param cacheName
     * @param key
     */
    public boolean remove(String cacheName, String key) {
        Cache cache = getCache(cacheName);
        if (cache == null) {
            return false;
        }
        // True only when an entry under that key was present and removed.
        boolean removed = cache.remove(key);
        log.debug("ClearCache: [CACHE-NAME]: {} [KEY]: {}", cacheName, key);
        return removed;
    }

    public void removeAll(String cacheName) {
        Cache cache = getCache(cacheName);
        if (cache != null) {
            cache.removeAll();
        }
    }

    /**
     * 取得一个对象
     *
     * @param cacheName
     * @param key
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String cacheName, String key) {
        Cache cache = getCache(cacheName);
        if (cache == null) {
            return null;
        }
        Element cacheElement = cache.get(key);
        if (cacheElement == null) {
            return null;
        }
        try {
            // The caller receives PubUtil.deepCopy's result for the stored object, not the object
            // held in the cache.
            T value = (T) PubUtil.deepCopy(cacheElement.getObjectValue());
            log.debug("GetCache: [CACHE-NAME]: {} [KEY]: {}", cacheName, key);
            return value;
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("[cacheName: " + cacheName + "][key: " + key + "] Cache get error: ", e);
        }

    }

}
