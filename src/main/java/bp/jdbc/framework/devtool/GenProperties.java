/*
 * Holds the options for BPJdbcDevTool.genDataSourceConfigFiles, filled through chained setters
 * that each return this. Both generation flags start true and encrypted starts false, so by
 * default both file groups are written unencoded. resourcesPath has no default and must be set
 * before generating, because the path join dereferences it.
 */
package bp.jdbc.framework.devtool;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.devtool.vo.CacheProperty;

import java.io.Serializable;

public class GenProperties implements Serializable {
    private String resourcesPath;
    /**
     * A single string appended after a hyphen to each generated file name when it is non-empty.
     */
    private String profiles;
    private DataSourceVO[] dataSourceVOS;
    /**
     * Must be non-empty for any cache file to be generated.
     */
    private CacheProperty[] cacheProperties;
    private boolean encrypted;
    private boolean genDataSourceConfigFile = true;
    private boolean genCacheConfigFile = true;

    public boolean isEncrypted() {
        return encrypted;
    }

    public GenProperties setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public GenProperties() {
        this.encrypted = false;
    }

    public boolean isGenDataSourceConfigFile() {
        return genDataSourceConfigFile;
    }

    public GenProperties genDataSourceConfigFile(boolean genDataSourceConfigFile) {
        this.genDataSourceConfigFile = genDataSourceConfigFile;
        return this;
    }

    public boolean isGenCacheConfigFile() {
        return genCacheConfigFile;
    }

    public GenProperties genCacheConfigFile(boolean genCacheConfigFile) {
        this.genCacheConfigFile = genCacheConfigFile;
        return this;
    }

    public GenProperties resourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
        return this;
    }

    /**
     * Varargs: calling with no arguments stores an empty array, which the generator treats like
     * null and replaces with its default data source.
     */
    public GenProperties dataSourceVOs(DataSourceVO... dataSourceVOs) {
        this.dataSourceVOS = dataSourceVOs;
        return this;
    }

    public GenProperties profiles(String profiles) {
        this.profiles = profiles;
        return this;
    }

    public GenProperties cacheProperties(CacheProperty... cacheProperties) {
        this.cacheProperties = cacheProperties;
        return this;
    }

    public CacheProperty[] getCacheProperties() {
        return cacheProperties;
    }

    public String getProfiles() {
        return profiles;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public DataSourceVO[] getDataSourceVOS() {
        return dataSourceVOS;
    }
}
