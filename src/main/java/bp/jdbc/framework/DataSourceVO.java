/*
 * Holds the settings of one JDBC data source: connection URL, credentials, driver, pool sizes and
 * timeouts, filter switches and descriptive labels. Numeric pool settings are kept as Strings, and
 * the class neither parses nor validates any of them. Every setter returns this, so a
 * configuration can be built in one chained expression. Two methods derive values from the stored
 * URL: getUrlTranslateClasspath resolves a "classpath:" part into a file path, and getCacheName
 * reduces the URL to a lower-cased key without its query or option tail.
 */
package bp.jdbc.framework;

import bp.pub.util.FileUtil;
import bp.pub.util.PubUtil;
import bp.pub.valueobject.BaseVO;

import java.io.IOException;
import java.util.Locale;

/**
 * 数据源实体类
 * 
 */
public class DataSourceVO extends BaseVO {
	/**
	 * Must be non-null whenever url is non-empty, because getCacheName lower-cases it without a
	 * check; the value "sqlserver" in any case switches getCacheName to its database-name rule.
	 */
	private String dbType;
	private String driverVersion;
	private String dbVersion;
	private String xid;

	/**
	 * 数据源名称
	 */
	private String name;
	
	/**
	 * 连接数据库url
	 */
	private String url;
	
	/**
	 * 数据库用户名
	 */
	private String username;
	
	/**
	 * 数据库密码
	 */
	private String password;

	/**
	 * 预检测开关
	 */
	private Boolean testWhileIdle;

	/**
	 * 是否获取连接时检测
	 */
	private Boolean testOnBorrow;

	/**
	 * 预检测语句
	 */
	private String validationQuery;

	/**
	 *  是否全局监控开关
	 */
	private Boolean useGlobalDataSourceStat;

	/**
	 * 是否异步初始化开关
	 */
	private Boolean asyncInit;

	/**
	 * 过滤器别名列表
	 */
	private String filterClasses;

	/**
	 * 连接错误重试等待超时时间
	 */
	private String timeBetweenConnectErrorMillis;

	/**
	 * 会话最大数量
	 */
	private String maxSize;

	private Boolean clearFiltersEnable;
	private Boolean resetStatEnable;

	/**
	 * 归还信息不完整时最大等待超时重试次数
	 */
	private String notFullTimeoutRetryCount;

	/**
	 * 连接回收时间,单位毫秒
	 */
	private String timeBetweenEvictionRunsMillis;

	/**
	 * 等待队列中最大线程数量
	 */
	private String maxWaitThreadCount;

	/**
	 * 是否等待连接异常快速失败
	 */
	private Boolean failFast;

	/**
	 * 连接超时时间
	 */
	private String phyTimeoutMillis;

	/**
	 * 连接最小有效时间,单位毫秒
	 */
	private String minEvictableIdleTimeMillis;

	/**
	 * 最大连接有效时间,单位毫秒
	 */
	private String maxEvictableIdleTimeMillis;

	/**
	 * 连接保持开关
	 */
	private Boolean keepAlive;

	private String poolPreparedStatements;
	
	/**
	 * 数据库连接初始值
	 */
	private String initVariants;
	
	/**
	 * 数据库全局连接初始值
	 */
	private String initGlobalVariants;
	
	/**
	 * fair/unfair
	 */
	private Boolean useUnfairLock;
	
	/**
	 * 驱动名称
	 */
	private String driverClassName;

	/**
	 * 初始化会话数量
	 */
	private String initialSize;

	/**
	 * 最小空闲会话数量
	 */
	private String minIdle;

	/**
	 * 最大会话数量
	 */
	private String maxActive;

	private Boolean killWhenSocketReadTimeout;
	/**
	 * Like the numeric pool settings, these are plain Strings here; any splitting or conversion
	 * happens in whatever code reads them.
	 */
	private String connectProperties;
	private String maxPoolPreparedStatementPerConnectionSize;
	private String initConnectionSqls;

	/**
	 * 连接池阻塞最大等待时间，单位毫秒
	 */
	private String maxWait;

	private Boolean wallFilterEnable;
	private Boolean statFilterEnable;
	private Boolean logFilterEnable;
	private String  fieldConvertStrategy;
	private Boolean disabled;
	private String  memo;
	private String  label;

	
	public String getLabel() {
		return label;
	}
	public DataSourceVO setLabel(String label) {
		this.label = label;
		return this;
	}
	public String getMemo() {
		return memo;
	}
	public DataSourceVO setMemo(String memo) {
		this.memo = memo;
		return this;
	}
	public Boolean getDisabled() {
		return disabled;
	}
	public DataSourceVO setDisabled(Boolean disabled) {
		this.disabled = disabled;
		return this;
	}
	public String getFieldConvertStrategy() {
		return fieldConvertStrategy;
	}
	public DataSourceVO setFieldConvertStrategy(String fieldConvertStrategy) {
		this.fieldConvertStrategy = fieldConvertStrategy;
		return this;
	}
	public Boolean getWallFilterEnable() {
		return wallFilterEnable;
	}
	public DataSourceVO setWallFilterEnable(Boolean wallFilterEnable) {
		this.wallFilterEnable = wallFilterEnable;
		return this;
	}
	public Boolean getStatFilterEnable() {
		return statFilterEnable;
	}
	public DataSourceVO setStatFilterEnable(Boolean statFilterEnable) {
		this.statFilterEnable = statFilterEnable;
		return this;
	}
	public Boolean getLogFilterEnable() {
		return logFilterEnable;
	}
	public DataSourceVO setLogFilterEnable(Boolean logFilterEnable) {
		this.logFilterEnable = logFilterEnable;
		return this;
	}
	public String getName() {
		return name;
	}
	public DataSourceVO setName(String name) {
		this.name = name;
		return this;
	}
	/**
	 * Returns the URL exactly as stored; a "classpath:" part is resolved only by
	 * getUrlTranslateClasspath.
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * Splits the URL at the first "classpath:" and resolves only the part from there on, so a URL
	 * such as "jdbc:sqlite:classpath:db/app.db" becomes "jdbc:sqlite:" followed by the path
	 * FileUtil.getFilePath gives for "classpath:db/app.db". The url must be non-null, because
	 * contains is called on it directly.
	 */
	public String getUrlTranslateClasspath() {
		if(url.contains("classpath:")) {
			// The prefix is everything before the keyword and is kept unchanged, so
			// driver-specific URL heads survive the resolution.
			String prefix = url.substring(0,url.indexOf("classpath:"));
			String classpathSuffix = url.substring(url.indexOf("classpath:"));
			try {
				// The whole suffix, keyword included, is handed to FileUtil, and any text after
				// the resource name is treated as part of it.
				String filePath = FileUtil.getFilePath(classpathSuffix);
				return prefix + filePath;
			} catch (IOException e) {
				// The checked IOException becomes unchecked here, so callers see a
				// RuntimeException when the classpath resource cannot be turned into a file path.
				throw new RuntimeException("当前环境下不支持 classpath: 关键字。",e);
			}
		}else {
			// A URL without the keyword is returned untouched, identical to getUrl.
			return url;
		}
	}
	public DataSourceVO setUrl(String url) {
		this.url = url;
		return this;
	}
	public String getUsername() {
		return username;
	}
	public DataSourceVO setUsername(String username) {
		this.username = username;
		return this;
	}
	public String getPassword() {
		return password;
	}
	public DataSourceVO setPassword(String password) {
		this.password = password;
		return this;
	}
	public Boolean getTestWhileIdle() {
		return testWhileIdle;
	}
	public DataSourceVO setTestWhileIdle(Boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
		return this;
	}
	public Boolean getTestOnBorrow() {
		return testOnBorrow;
	}
	public DataSourceVO setTestOnBorrow(Boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
		return this;
	}
	public String getValidationQuery() {
		return validationQuery;
	}
	public DataSourceVO setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
		return this;
	}
	public String getFilterClasses() {
		return filterClasses;
	}
	public DataSourceVO setFilterClasses(String filterClasses) {
		this.filterClasses = filterClasses;
		return this;
	}
	public String getTimeBetweenConnectErrorMillis() {
		return timeBetweenConnectErrorMillis;
	}
	public DataSourceVO setTimeBetweenConnectErrorMillis(String timeBetweenConnectErrorMillis) {
		this.timeBetweenConnectErrorMillis = timeBetweenConnectErrorMillis;
		return this;
	}
	public String getMaxSize() {
		return maxSize;
	}
	public DataSourceVO setMaxSize(String maxSize) {
		this.maxSize = maxSize;
		return this;
	}
	public String getNotFullTimeoutRetryCount() {
		return notFullTimeoutRetryCount;
	}
	public DataSourceVO setNotFullTimeoutRetryCount(String notFullTimeoutRetryCount) {
		this.notFullTimeoutRetryCount = notFullTimeoutRetryCount;
		return this;
	}
	public String getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}
	public DataSourceVO setTimeBetweenEvictionRunsMillis(String timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
		return this;
	}
	public String getMaxWaitThreadCount() {
		return maxWaitThreadCount;
	}
	public DataSourceVO setMaxWaitThreadCount(String maxWaitThreadCount) {
		this.maxWaitThreadCount = maxWaitThreadCount;
		return this;
	}
	public String getPhyTimeoutMillis() {
		return phyTimeoutMillis;
	}
	public DataSourceVO setPhyTimeoutMillis(String phyTimeoutMillis) {
		this.phyTimeoutMillis = phyTimeoutMillis;
		return this;
	}
	public String getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}
	public DataSourceVO setMinEvictableIdleTimeMillis(String minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
		return this;
	}
	public String getMaxEvictableIdleTimeMillis() {
		return maxEvictableIdleTimeMillis;
	}
	public DataSourceVO setMaxEvictableIdleTimeMillis(String maxEvictableIdleTimeMillis) {
		this.maxEvictableIdleTimeMillis = maxEvictableIdleTimeMillis;
		return this;
	}
	public String getPoolPreparedStatements() {
		return poolPreparedStatements;
	}
	public DataSourceVO setPoolPreparedStatements(String poolPreparedStatements) {
		this.poolPreparedStatements = poolPreparedStatements;
		return this;
	}
	public String getInitVariants() {
		return initVariants;
	}
	public DataSourceVO setInitVariants(String initVariants) {
		this.initVariants = initVariants;
		return this;
	}
	public String getInitGlobalVariants() {
		return initGlobalVariants;
	}
	public DataSourceVO setInitGlobalVariants(String initGlobalVariants) {
		this.initGlobalVariants = initGlobalVariants;
		return this;
	}
	public String getDriverClassName() {
		return driverClassName;
	}
	public DataSourceVO setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
		return this;
	}
	public String getInitialSize() {
		return initialSize;
	}
	public DataSourceVO setInitialSize(String initialSize) {
		this.initialSize = initialSize;
		return this;
	}
	public String getMinIdle() {
		return minIdle;
	}
	public DataSourceVO setMinIdle(String minIdle) {
		this.minIdle = minIdle;
		return this;
	}
	public String getMaxActive() {
		return maxActive;
	}
	public DataSourceVO setMaxActive(String maxActive) {
		this.maxActive = maxActive;
		return this;
	}
	public String getConnectProperties() {
		return connectProperties;
	}
	public DataSourceVO setConnectProperties(String connectProperties) {
		this.connectProperties = connectProperties;
		return this;
	}
	public String getMaxPoolPreparedStatementPerConnectionSize() {
		return maxPoolPreparedStatementPerConnectionSize;
	}
	public DataSourceVO setMaxPoolPreparedStatementPerConnectionSize(String maxPoolPreparedStatementPerConnectionSize) {
		this.maxPoolPreparedStatementPerConnectionSize = maxPoolPreparedStatementPerConnectionSize;
		return this;
	}
	public String getInitConnectionSqls() {
		return initConnectionSqls;
	}
	public DataSourceVO setInitConnectionSqls(String initConnectionSqls) {
		this.initConnectionSqls = initConnectionSqls;
		return this;
	}
	public String getXid() {
		return xid;
	}
	public DataSourceVO setXid(String xid) {
		this.xid = xid;
		return this;
	}
	public String getDbType() {
		return dbType;
	}
	public DataSourceVO setDbType(String dbType) {
		this.dbType = dbType;
		return this;
	}
	public String getDbVersion() {
		return dbVersion;
	}
	public DataSourceVO setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
		return this;
	}
	public String getMaxWait() {
		return maxWait;
	}
	public DataSourceVO setMaxWait(String maxWait) {
		this.maxWait = maxWait;
		return this;
	}
	public Boolean getUseGlobalDataSourceStat() {
		return useGlobalDataSourceStat;
	}
	public DataSourceVO setUseGlobalDataSourceStat(Boolean useGlobalDataSourceStat) {
		this.useGlobalDataSourceStat = useGlobalDataSourceStat;
		return this;
	}
	public Boolean getAsyncInit() {
		return asyncInit;
	}
	public DataSourceVO setAsyncInit(Boolean asyncInit) {
		this.asyncInit = asyncInit;
		return this;
	}
	public Boolean getClearFiltersEnable() {
		return clearFiltersEnable;
	}
	public DataSourceVO setClearFiltersEnable(Boolean clearFiltersEnable) {
		this.clearFiltersEnable = clearFiltersEnable;
		return this;
	}
	public Boolean getResetStatEnable() {
		return resetStatEnable;
	}
	public DataSourceVO setResetStatEnable(Boolean resetStatEnable) {
		this.resetStatEnable = resetStatEnable;
		return this;
	}
	public Boolean getFailFast() {
		return failFast;
	}
	public DataSourceVO setFailFast(Boolean failFast) {
		this.failFast = failFast;
		return this;
	}
	public Boolean getKeepAlive() {
		return keepAlive;
	}
	public DataSourceVO setKeepAlive(Boolean keepAlive) {
		this.keepAlive = keepAlive;
		return this;
	}
	public Boolean getUseUnfairLock() {
		return useUnfairLock;
	}
	public DataSourceVO setUseUnfairLock(Boolean useUnfairLock) {
		this.useUnfairLock = useUnfairLock;
		return this;
	}
	public Boolean getKillWhenSocketReadTimeout() {
		return killWhenSocketReadTimeout;
	}
	public DataSourceVO setKillWhenSocketReadTimeout(Boolean killWhenSocketReadTimeout) {
		this.killWhenSocketReadTimeout = killWhenSocketReadTimeout;
		return this;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public DataSourceVO setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
		return this;
	}
	/**
	 * Builds a key that identifies the target database. The URL is lower-cased, and its query or
	 * option tail is dropped, so URLs that differ only in case or parameters map to the same key.
	 * For SQL Server URLs that don't use jTDS, the database name is kept in the key.
	 */
	public String getCacheName() {
		// An empty or null URL is returned as it is, so no key is derived and dbType is never
		// read.
		if(PubUtil.isEmpty(url)) {
			return url;
		}
		// Locale.ROOT keeps lower-casing independent of the default locale, so the same URL always
		// yields the same key.
		String newUrl = url.toLowerCase(Locale.ROOT);
		String newDbType = dbType.toLowerCase(Locale.ROOT);
		// The dbType comparison ignores case because both sides are lower-cased. A URL containing
		// "jtds" falls through to the generic rule even when dbType is sqlserver.
		if("sqlserver".equals(newDbType) && !newUrl.contains("jtds")) {
			// The pattern is matched against the lower-cased URL, so it finds "DatabaseName=Sales"
			// written in any case. \w+ stops at the first non-word character such as ";".
			String[] ms = PubUtil.getMatchers("(databasename=\\w+)", newUrl, 1);
			// A SQL Server URL without a databaseName setting is rejected with an
			// IllegalArgumentException that quotes the original, not the lower-cased, URL.
			if(ms.length == 0) {
				throw new IllegalArgumentException("Url is not config \"databaseName\" ! url: " + this.url);
			}
			return newUrl.substring(0,newUrl.indexOf(";")+1) + ms[0];
		}else {
			if(newUrl.contains("?")) {
				return newUrl.substring(0,newUrl.indexOf("?"));
			}else if(newUrl.contains(";")){
				return newUrl.substring(0,newUrl.indexOf(";"));
			}else {
				// With neither separator, the whole lower-cased URL is the key.
				return newUrl;
			}
		}
	}
}
