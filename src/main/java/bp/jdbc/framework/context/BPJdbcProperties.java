/*
 * Mutable bean of startup options passed to BPJdbcContext.init. The string constants name each
 * option key. The getters for banner, encrypted and fieldConvertStrategy substitute fallbacks when
 * those fields are null or blank. BPJdbcContext reads banner, profilesActive, encrypted, useCache,
 * logSql and formatSql while initialising a store and keeps the object per store name.
 */
package bp.jdbc.framework.context;

import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.DefaultFieldConvertStrategy;

/**
 * 启动配置
 */
public class BPJdbcProperties {
    /**
     * Key names for the options below, matching the field names.
     */
    public static final String PROP_BANNER = "banner";

    public static final String PROP_SNOW_FLAKE_DATA_CENTER_ID = "snowFlakeDataCenterId";

    public static final String PROP_SNOW_FLAKE_MACHINE_ID = "snowFlakeMachineId";

    public static final String ENCRYPTED = "encrypted";

    public static final String FIELD_CONVERT_STRATEGY = "fieldConvertStrategy";

    public static final String LOG_SQL = "logSql";

    public static final String FORMAT_SQL = "formatSql";

    public static final String USE_CACHE = "useCache";

    public static final String PROFILES_ACTIVE = "profilesActive";

    /**
     * 雪花算法-数据中心ID
     */
    private long snowFlakeDataCenterId = 0L;
    /**
     * 雪花算法-机器ID
     */
    private long snowFlakeMachineId = 0L;

    /**
     * 是否显示 BP-JDBC Banner
     */
    private Boolean banner = true;

    /**
     * 配置文件是否加密
     */
    private Boolean encrypted = false;

    /**
     * 字段转换策略
     */
    private String fieldConvertStrategy = DefaultFieldConvertStrategy.class.getName();

    /**
     * 是否显示 SQL 日志
     */
    private boolean logSql = false;

    /**
     * 是否格式化 SQL
     */
    private boolean formatSql = true;

    /**
     * 是否使用缓存
     */
    private boolean useCache = false;

    /**
     * Profiles 生效的环境标识
     */
    private String profilesActive = null;

    /**
     * Null falls back to true, so the banner is shown unless explicitly set false.
     */
    public Boolean getBanner() {
        return banner != null ? banner : true;
    }

    /**
     * The Boolean and String setters return this for chaining; the long and boolean setters return
     * void.
     */
    public BPJdbcProperties setBanner(Boolean banner) {
        this.banner = banner;
        return this;
    }

    public Boolean getEncrypted() {
        // The field defaults to false, but an explicit null falls back to true here, which sends
        // init down the encrypted read path.
        return encrypted != null ? encrypted : true;
    }

    public BPJdbcProperties setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public String getFieldConvertStrategy() {
        // Null or whitespace-only values fall back to the default strategy class name; e.g. "  "
        // yields DefaultFieldConvertStrategy's name.
        return fieldConvertStrategy == null || fieldConvertStrategy.trim().length() == 0 ? DefaultFieldConvertStrategy.class.getName() : fieldConvertStrategy;
    }

    public BPJdbcProperties setFieldConvertStrategy(String fieldConvertStrategy) {
        this.fieldConvertStrategy = fieldConvertStrategy;
        return this;
    }

    public long getSnowFlakeDataCenterId() {
        return snowFlakeDataCenterId;
    }

    public void setSnowFlakeDataCenterId(long snowFlakeDataCenterId) {
        this.snowFlakeDataCenterId = snowFlakeDataCenterId;
    }

    public long getSnowFlakeMachineId() {
        return snowFlakeMachineId;
    }

    public void setSnowFlakeMachineId(long snowFlakeMachineId) {
        this.snowFlakeMachineId = snowFlakeMachineId;
    }

    public boolean isLogSql() {
        return logSql;
    }

    public void setLogSql(boolean logSql) {
        this.logSql = logSql;
    }

    public boolean isFormatSql() {
        return formatSql;
    }

    public void setFormatSql(boolean formatSql) {
        this.formatSql = formatSql;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * A null or empty value leaves configuration file paths unchanged; otherwise init inserts
     * "-<profile>" before ".xml".
     */
    public String getProfilesActive() {
        return profilesActive;
    }

    public void setProfilesActive(String profilesActive) {
        this.profilesActive = profilesActive;
    }
}
