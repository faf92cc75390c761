/*
 * Describes one cache definition: the area it belongs to, an optional type, its sort order and the
 * comma-separated table list that decides which queries it caches. Every setter returns this, so a
 * definition can be built in one chained expression. getFullCacheName derives the name under which
 * the underlying cache is created and looked up.
 */
package bp.jdbc.framework.cache;

import bp.pub.util.PubUtil;
import bp.pub.valueobject.BaseVO;

/**
 * 缓存定义封装对象
 **/
public class CacheDefineVO extends BaseVO {

    /**
     * 排序
     */
    private Integer order;

    /**
     * 记录的ID
     */
    private String id;

    /**
     * 缓存区名字
     */
    private String cacheName;

    /**
     * 缓存类型
     */
    private String type;

    /**
     * 说明
     */
    private String description;

    /**
     * 当为本区域的SQL时缓存至本区域中
     */
    private String tables;

    /**
     * 全匹配表名
     */
    private Boolean allMatchTable;

    public Integer getOrder() {
        return order;
    }

    public CacheDefineVO setOrder(Integer order) {
        this.order = order;
        return this;
    }

    public String getId() {
        return id;
    }

    public CacheDefineVO setId(String id) {
        this.id = id;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public CacheDefineVO setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTables() {
        return tables;
    }

    public CacheDefineVO setTables(String tables) {
        this.tables = tables;
        return this;
    }

    public String getCacheName() {
        return cacheName;
    }

    public CacheDefineVO setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    public String getType() {
        return type;
    }

    public CacheDefineVO setType(String type) {
        this.type = type;
        return this;
    }

    public Boolean getAllMatchTable() {
        return allMatchTable;
    }

    public CacheDefineVO setAllMatchTable(Boolean allMatchTable) {
        this.allMatchTable = allMatchTable;
        return this;
    }

    /**
     * 获得完整的缓存名字，区域名字和类型组合，中间使用::分隔
     *
     * @return
     */
    public String getFullCacheName() {
        // With cacheName "orders" and type "query" the result is "orders::query"; with an empty or
        // null type it is just "orders", so two definitions of one area share a cache unless their
        // types differ.
        if (PubUtil.isNotEmpty(this.type)) {
            return this.cacheName + "::" + this.type;
        } else {
            return this.cacheName;
        }
    }

}
