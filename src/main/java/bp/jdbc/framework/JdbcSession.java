/*
 * Runs SQL against one JDBC connection, taken either from a named pooled data source inside a
 * data-source store or from a connection supplied by the caller. Every operation gets the
 * connection through getConnection, which opens it lazily, reopens it once it is closed, and
 * rebuilds the pool once if borrowing fails. Queries go through translateSQL, then logging, then
 * an optional result cache keyed by SQL text and parameters; updates, key-returning inserts and
 * batches clear the cache entries for their SQL text once they succeed. Auto-commit, commit,
 * rollback and isolation all act on that same connection, and release clears any batch statements
 * and closes it.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.DefaultFieldConvertStrategy;
import bp.jdbc.framework.cache.JdbcSessionCacheManager;
import bp.jdbc.framework.cache.JdbcSessionCacheManagerPool;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.basedao.IDbDao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.processor.OneResultProcessor;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;
import bp.jdbc.framework.util.LogSqlUtil;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcSession implements IDbDao {
	/**
	 * 
	 * @param dataSourceName
	 * @param dsStoreName 数据源存储环境。
	 * 							可以不同数据隔离区使用相同的数据源名称保存不同数据源。
	 */
	public JdbcSession(String dataSourceName, String dsStoreName) {
		// The properties and cache manager are looked up once per session for the store; the field
		// convert strategy stays null until getFieldConvertStrategy resolves it on first use.
		this.dataSourceName = dataSourceName;
		this.dsStoreName = dsStoreName;
		
		// Whether the result cache is used is decided from these properties; if they come back
		// null, isUseCache reports no caching.
		this.bpJdbcProperties = BPJdbcContext.getInstance().getBPJdbcProperties(this.dsStoreName);
		this.jdbcSessionCacheManager = JdbcSessionCacheManagerPool.
				getJdbcSessionCacheManager(this.dsStoreName, this.dataSourceName);
		
	}
	
	/**
	 * 通过dataSourceName创建DB会话对象
	 * 使用默认dsStoreName，为"default"
	 * @param dataSourceName
	 */
	public JdbcSession(String dataSourceName) {
		this.dataSourceName = dataSourceName;
		// Same setup as the two-argument constructor, with the store name fixed to "default".
		this.dsStoreName = "default";
		
		this.bpJdbcProperties = BPJdbcContext.getInstance().getBPJdbcProperties(this.dsStoreName);
		this.jdbcSessionCacheManager = JdbcSessionCacheManagerPool.
				getJdbcSessionCacheManager(this.dsStoreName, this.dataSourceName);
	}
	
	/**
	 * 通过外部传入的Connection创建DB会话对象
	 * @param connection
	 * @param fieldConvertStrategy
	 */
	public JdbcSession(Connection connection, FieldConvertStrategy fieldConvertStrategy) {
		// For this constructor dataSourceName, dsStoreName, bpJdbcProperties and
		// jdbcSessionCacheManager all stay null, so isUseCache is false, clearCache does nothing,
		// and getConnection cannot reopen a closed connection.
		this.connection = connection;
		this.isSetConnection = true;
		this.fieldConvertStrategy = fieldConvertStrategy;
	}
	
	/**
	 * Returns the strategy given to the constructor or one resolved earlier; otherwise it checks
	 * that the store and data source exist, fills a blank strategy class name in the shared
	 * DataSourceVO, and creates an instance of that class by reflection, caching it on the
	 * session.
	 */
	public FieldConvertStrategy getFieldConvertStrategy() {
		if(fieldConvertStrategy != null) {
			return fieldConvertStrategy;
		}
		requiredNonNull();
		String className = DataSourceStoreManager.getInstance().getDataSourceVO(dataSourceName, dsStoreName).getFieldConvertStrategy();
		// A null class name falls back to DefaultFieldConvertStrategy; a name that requiredNonNull
		// just filled in from the store properties is used as given.
		fieldConvertStrategy = (FieldConvertStrategy) BeanReflectUtil.createObject(className != null?className:DefaultFieldConvertStrategy.class.getName());
		return fieldConvertStrategy;
	}
	
	/**
	 * A blank entry gets the store's startup-property strategy written into the shared
	 * DataSourceVO, so every later reader of that configuration sees the same class.
	 */
	public static void requiredNonNullFieldConvertStrategy(String dataSourceName, String dsStoreName) {
		DataSourceVO dataSourceVO = DataSourceStoreManager.getInstance().getDataSourceVO(dataSourceName, dsStoreName);
		if(PubUtil.isEmpty(dataSourceVO.getFieldConvertStrategy())) {
			dataSourceVO.setFieldConvertStrategy(BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName).getFieldConvertStrategy());
		}
	}
	
	/**
	 * Turns the checked DaoException from the assertions into a RuntimeException, so
	 * getFieldConvertStrategy can stay free of checked exceptions; the query methods catch
	 * Exception and wrap it back into a DaoException.
	 */
	private void requiredNonNull() throws RuntimeException {
		try {
			SQLUtil.Assert.isInitialized(dsStoreName);
			SQLUtil.Assert.existsDataSource(dataSourceName, dsStoreName);
			requiredNonNullFieldConvertStrategy(dataSourceName, dsStoreName);
		} catch (DaoException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 是否由外部传入Connection
	 */
	private boolean isSetConnection = false;
	/**
	 * Opened lazily by getConnection and kept until release; a closed connection is replaced on
	 * the next getConnection call.
	 */
	private Connection connection = null;
	/**
	 * Created on the first addBatch without a primary key, using the connection and maxRows
	 * current at that moment.
	 */
	private BatchStatement batchStatement = null;
	/**
	 * Created on the first addBatch with a primary key, and handed this session along with the
	 * connection.
	 */
	private PrimaryKeyBatchStatement primaryKeyBatchStatement = null;
	private FieldConvertStrategy fieldConvertStrategy;
	
	/**
	 * 数据查询最大条数
	 */
	private int maxRows = 200000;
	
	private String dataSourceName;
	private String dsStoreName;
	
	private BPJdbcProperties bpJdbcProperties;
	private JdbcSessionCacheManager jdbcSessionCacheManager;
	/**
	 * A per-session switch, checked before the store-wide setting in isUseCache.
	 */
	private boolean cacheDisabled = false;
	
	/**
	 * 禁用缓存
	 * @param disabled
	 */
	public void disableCache(boolean disabled) {
		this.cacheDisabled = disabled;
	}
	
	/**
	 * The checks run in a fixed order: disabled session, then external connection, then missing
	 * properties. Only when all three pass does the store's useCache flag decide. For example, a
	 * pooled session with useCache true but disableCache(true) set returns false at the first
	 * check.
	 */
	private boolean isUseCache() {
		if(cacheDisabled) {
			return false;
		}
		if(isSetConnection) {
			return false;
		}
		if(bpJdbcProperties == null) {
			return false;
		}
		return bpJdbcProperties.isUseCache();
	}
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * An empty data source name resolves to "platform" for connection and DbType lookups; logging
	 * and the cache manager still get the raw dataSourceName.
	 */
	private String getDataSourceName() {
		if (SQLUtil.isEmpty(dataSourceName)) {
			return "platform";
		}
		return dataSourceName;
	}
	
	/**
	 * The value only reaches BatchStatement and PrimaryKeyBatchStatement when they are first
	 * created, so changing it after the first addBatch does not affect the existing batch objects.
	 */
	public void setMaxRows(int maxRow) {
		maxRows = maxRow;
	}
	
	public JdbcSessionCacheManager getJdbcSessionCacheManager() {
		return jdbcSessionCacheManager;
	}


	/**
	 * Built once and reused; it keeps the connection it was built with.
	 */
	private BatchStatement getBatchStatement() throws DaoException {
		if (batchStatement == null) {
			try {
				batchStatement = new BatchStatement(getConnection(), maxRows);
			} catch (SQLException e) {
				BaseDao.throwDAOException("getBatchStatement出错", e);
			}
		}
		return batchStatement;
	}
	
	private PrimaryKeyBatchStatement getPrimaryKeyBatchStatement() throws DaoException {
		if (primaryKeyBatchStatement == null) {
			try {
				primaryKeyBatchStatement = new PrimaryKeyBatchStatement(getConnection(), maxRows, this);
			} catch (SQLException e) {
				BaseDao.throwDAOException("getPrimaryKeyBatchStatement出错", e);
			}
		}
		return primaryKeyBatchStatement;
	}

	/**
	 * Returns the current connection when it is open. Otherwise a pooled session borrows a new one
	 * from the store's DruidDataSource, while a session built on an external connection fails.
	 * Every failure, including SQLException from isClosed, reaches the caller as a DaoException.
	 */
	public Connection getConnection() throws DaoException {
		try {
			if (connection == null || connection.isClosed()) {
				// A caller-supplied connection has no data source behind it, so once it is closed
				// the only option is to build a new session with a new connection.
				if (isSetConnection) {
					BaseDao.throwDAOException("当前JdbcSession需显示传入Connection创建，请重新在外部创建Connection后传入构造器！");
				}
				DruidDataSource ds = DataSourceStoreManager.getInstance()
						.getDataSource(getDataSourceName(), dsStoreName);
				// 连接池恢复连接机制。如果连接异常，会尝试重新创建数据源。
				try {
					// If borrowing fails, the pool is closed and its statement cache cleared. The
					// finally block then registers a fresh pool from the same DataSourceVO, even
					// if closing threw, and tries one more borrow.
					connection = ds.getConnection();
				} catch (Exception e) {
					logger.info("Connection exception, try to recreate DS[" + getDataSourceName() + "]");
					try {
						ds.close();
						ds.clearStatementCache();
						ds = null;
					} finally {
						DataSourceStoreManager.getInstance().putDataSource(dsStoreName, 
								DataSourceStoreManager.getInstance().getDataSourceVO(getDataSourceName(), dsStoreName));
						ds = DataSourceStoreManager.getInstance().getDataSource(getDataSourceName(), dsStoreName);
						// A failure on this second attempt is not retried again; it goes to the
						// outer catch and becomes a DaoException.
						connection = ds.getConnection();
						if (connection != null) {
							int size = DataSourceStoreManager.getInstance().getDataSources(dsStoreName).size();
							logger.info("Successfully recreated DS[" + getDataSourceName()
							+ "], DS total size:" + size);
						} else {
							logger.info("Failed recreated DS[" + getDataSourceName() + "]");
						}
					}
				}
			}
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		}
		return connection;
	}
	
	/**
	 * Hook that returns the SQL unchanged. Queries, updates and count queries pass their SQL
	 * through it before logging, caching and execution; addBatch and the stored-procedure calls do
	 * not. Because the class and method are not final, a subclass can override it.
	 */
	public String translateSQL(String sql) {
		return sql;
	}
	
	/**
	 * Pairs an open ResultSet with the statement that produced it, so a caller who receives the
	 * raw result set can close both.
	 */
	public static class ResultSetAndPreparedStatement {
		private ResultSet rs;
		private PreparedStatement pst;
		public ResultSet getRs() {
			return rs;
		}
		public void setRs(ResultSet rs) {
			this.rs = rs;
		}
		public PreparedStatement getPst() {
			return pst;
		}
		public void setPst(PreparedStatement pst) {
			this.pst = pst;
		}
		public ResultSetAndPreparedStatement() {}
		
		private ResultSetAndPreparedStatement(ResultSet rs, PreparedStatement pst) {
			this.rs = rs;
			this.pst = pst;
		}
		
		public static ResultSetAndPreparedStatement create(ResultSet rs, PreparedStatement pst) {
			return new ResultSetAndPreparedStatement(rs, pst);
		}
	}
	
    /**
     * 返回ResultSet,优点是可以很方便的使用ResultSetMetaData,但是缺点也很致命，必须自行关闭ResultSet
     */
	public ResultSetAndPreparedStatement executeQueryRs(String sql) throws DaoException {
		// Bypasses the result cache. On success the caller owns the returned result set and
		// statement and must close both; on SQLException the statement is closed here before the
		// DaoException is thrown.
		ResultSetAndPreparedStatement resultSetAndPreparedStatement = new ResultSetAndPreparedStatement();
		PreparedStatement pst = null;
		try {
			sql = translateSQL(sql);
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			ResultSet rs = null;
			pst = getConnection().prepareStatement(sql);
			rs = pst.executeQuery();
			resultSetAndPreparedStatement.setRs(rs);
			resultSetAndPreparedStatement.setPst(pst);
		} catch (SQLException e) {
			closeStatement(pst);
			BaseDao.throwDAOException(e);
		}
		return resultSetAndPreparedStatement;
	}
	
	/**
	 * Same as the unparameterised form, but binds sqlParam with SQLUtil before executing.
	 */
	public ResultSetAndPreparedStatement executeQueryRs(String sql, SqlParameter sqlParam) throws DaoException {
		ResultSetAndPreparedStatement resultSetAndPreparedStatement = new ResultSetAndPreparedStatement();
		PreparedStatement pst = null;
		try {
			sql = translateSQL(sql);
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
			ResultSet rs = null;
			pst = getConnection().prepareStatement(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
			rs = pst.executeQuery();
			resultSetAndPreparedStatement.setRs(rs);
			resultSetAndPreparedStatement.setPst(pst);
		} catch (SQLException e) {
			closeStatement(pst);
			BaseDao.throwDAOException(e);
		}
		return resultSetAndPreparedStatement;
	}
	
	/**
	 * The paging SQL is built from the caller's SQL, in the dialect from getDbType, before
	 * translateSQL runs, so translateSQL sees the already paged statement.
	 */
	public ResultSetAndPreparedStatement executeQueryRsByPage(String sql, int pageIndex, int pageSize) throws DaoException {
		ResultSetAndPreparedStatement resultSetAndPreparedStatement = new ResultSetAndPreparedStatement();
		PreparedStatement pst = null;
		try {
			String newSql = SQLUtil.getPagingSQL(getDbType(), sql, pageIndex, pageSize);
			sql = translateSQL(newSql);
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			ResultSet rs = null;
			pst = getConnection().prepareStatement(sql);
			rs = pst.executeQuery();
			resultSetAndPreparedStatement.setRs(rs);
			resultSetAndPreparedStatement.setPst(pst);
		} catch (SQLException e) {
			closeStatement(pst);
			BaseDao.throwDAOException(e);
		}
		return resultSetAndPreparedStatement;
	}
	
	public ResultSetAndPreparedStatement executeQueryRsByPage(String sql, SqlParameter sqlParam, int pageIndex, int pageSize) throws DaoException {
		ResultSetAndPreparedStatement resultSetAndPreparedStatement = new ResultSetAndPreparedStatement();
		PreparedStatement pst = null;
		try {
			String newSql = SQLUtil.getPagingSQL(getDbType(), sql, pageIndex, pageSize);
			sql = translateSQL(newSql);
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
			ResultSet rs = null;
			pst = getConnection().prepareStatement(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
			rs = pst.executeQuery();
			resultSetAndPreparedStatement.setRs(rs);
			resultSetAndPreparedStatement.setPst(pst);
		} catch (SQLException e) {
			closeStatement(pst);
			BaseDao.throwDAOException(e);
		}
		return resultSetAndPreparedStatement;
	}
	
	/**
	 * A null return means either a cache miss or caching turned off, so a processor result of null
	 * is never served from the cache and the query runs again.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getCacheValue(String sql, SqlParameter sqlParameter) {
		if(isUseCache()) {
			return jdbcSessionCacheManager.get(sql, sqlParameter);
		}
		return null;
	}
	
	/**
	 * Stores the value only when isUseCache allows it; the key is the translated SQL together with
	 * its parameters.
	 */
	private void putCacheValue(String sql, SqlParameter sqlParameter, Object val) {
		if(isUseCache()) {
			jdbcSessionCacheManager.put(sql, sqlParameter, val);
		}
	}
	
	/**
	 * Runs even when caching is disabled for this session, because other sessions sharing the same
	 * manager may hold entries for this SQL; it clears by SQL text alone.
	 */
	private void clearCache(String sql) {
		if(this.jdbcSessionCacheManager != null) {
			jdbcSessionCacheManager.clearCache(sql);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T executeQuery(String sql, AbstractResultSetProcessor rsp) throws DaoException {
		// The SQL is translated before the cache lookup, so the cache key matches the translated
		// SQL that updates later use to clear it.
		sql = translateSQL(sql);
		T o = getCacheValue(sql, null);
		if(o != null) {
			return o;
		}
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
		ResultSet rs = null;
		PreparedStatement pst = null;
		try {
			pst = getConnection().prepareStatement(sql);
			rs = pst.executeQuery();
			// The processor builds the result while the result set is open;
			// getFieldConvertStrategy may resolve and create the strategy at this point.
			o = (T) rsp.handleResultSetCore(rs, getFieldConvertStrategy());
			putCacheValue(sql, null, o);
		} catch (Exception e) {
			// Catches every Exception, so a RuntimeException from resolving the strategy also
			// reaches the caller as a DaoException.
			BaseDao.throwDAOException(e);
		} finally {
			// The result set is closed before its statement, whether or not the query succeeded.
			closeResultSet(rs);
			closeStatement(pst);
		}
		return o;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T executeQuery(String sql, SqlParameter sqlParam, AbstractResultSetProcessor rsp) throws DaoException {
		sql = translateSQL(sql);
		T o = getCacheValue(sql, sqlParam);
		if(o != null) {
			return o;
		}
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
		ResultSet rs = null;
		PreparedStatement pst = null;
		try {
			pst = getConnection().prepareStatement(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
			rs = pst.executeQuery();
			o = (T) rsp.handleResultSetCore(rs, getFieldConvertStrategy());
			putCacheValue(sql, sqlParam, o);
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeResultSet(rs);
			closeStatement(pst);
		}
		return o;
	}
	
	/**
	 * The row count is computed only when the page's total is below 1, so a page object reused for
	 * later pages keeps its first count. The count runs on the unpaged SQL and the records on the
	 * paged SQL. For example, current 3 with size 20 asks getPagingSQL for the third block of 20
	 * rows.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public IPage executeQueryPage(String sql, AbstractPageResultSetProcessor rsp, IPage page) throws DaoException {
		String newSql = SQLUtil.getPagingSQL(getDbType(), sql, page.getCurrent(), page.getSize());
		if(page.getTotal() < 1) {
			page.setTotal(executeQueryCount(sql));
		}
		// The processor's result is stored as a list of rows, each row a list of column values.
		page.setRecords((List<List<Object>>) executeQuery(newSql, rsp));
		return page;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public IPage executeQueryPage(String sql, SqlParameter sqlParam, AbstractPageResultSetProcessor rsp, IPage page)
			throws DaoException {
		// Same flow as the unparameterised form; sqlParam is bound to both the count query and the
		// paged query.
		String newSql = SQLUtil.getPagingSQL(getDbType(), sql, page.getCurrent(), page.getSize());
		if(page.getTotal() < 1) {
			page.setTotal(executeQueryCount(sql, sqlParam));
		}
		page.setRecords((List<List<Object>>) executeQuery(newSql, sqlParam, rsp));
		return page;
	}
	
	/**
	 * For an external connection the type comes from the driver name, lowercased with Locale.ROOT
	 * and tested with contains in a fixed order, first match wins. A name containing "SQL Server"
	 * gives "sqlserver", and one that matches no entry raises a DaoException naming the product.
	 * Pooled sessions return the dbType configured in their DataSourceVO.
	 */
	public String getDbType() throws DaoException {
		if (isSetConnection) {
			try {
				String driverName = connection.getMetaData().getDriverName().toLowerCase(Locale.ROOT);
				if(driverName.contains("sql server")) {
					return "sqlserver";
				}
				if(driverName.contains("oracle")) {
					return "oracle";
				}
				if(driverName.contains("sqlite")) {
					return "sqlite";
				}
				if(driverName.contains("mysql")) {
					return "mysql";
				}
				if(driverName.contains("h2")) {
					return "h2";
				}
				if(driverName.contains("sysbase")) {
					return "sysbase";
				}
				if(driverName.contains("informix")) {
					return "informix";
				}
				if(driverName.contains("hsql")) {
					return "hsql";
				}
				if(driverName.contains("db2")) {
					return "db2";
				}
				if(driverName.contains("postgresql")) {
					return "postgresql";
				}
				BaseDao.throwDAOException("不能识别的数据库类型【数据库产品名："+ connection.getMetaData().getDatabaseProductName() +"】");
			} catch (SQLException e) {
				BaseDao.throwDAOException("获取DbType异常", e);
			}
			return null;
		} else {
			// A missing DataSourceVO is reported as a DaoException naming the resolved data
			// source.
			DataSourceVO dataSourceVO = DataSourceStoreManager.getInstance().getDataSourceVO(getDataSourceName(), dsStoreName);
			if(dataSourceVO == null) {
				BaseDao.throwDAOException("数据源【"+getDataSourceName()+"】DbType不能为空！");
			}
			return dataSourceVO.getDbType();
		}
	}
	
	/**
	 * 执行更新SQL语句
	 * 
	 * @param sql 更新语句
	 * @return 影响的行数
	 * @throws DaoException
	 */
	@Override
	public int executeUpdate(String sql) throws DaoException {
		// Cache entries for this SQL text are cleared only after executeUpdate succeeds, so a
		// failed statement leaves the cache untouched.
		sql = translateSQL(sql);
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
		PreparedStatement pst = null;
		try {
			pst = getConnection().prepareStatement(sql);
			int r = pst.executeUpdate();
			
			clearCache(sql);
			
			return r;
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeStatement(pst);
		}

		return -1;
	}
	
	/**
	 * 执行更新SQL语句
	 * 
	 * @param sql 更新语句
	 * @param sqlParam 参数
	 * @return 影响的行数
	 * @throws DaoException
	 */
	@Override
	public int executeUpdate(String sql, SqlParameter sqlParam) throws DaoException {
		// Catches Exception rather than SQLException, so failures while binding parameters are
		// wrapped as DaoException as well.
		sql = translateSQL(sql);
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
		PreparedStatement pst = null;
		try {
			pst = getConnection().prepareStatement(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
			int r = pst.executeUpdate();
			
			clearCache(sql);
			
			return r;
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeStatement(pst);
		}

		return -1;
	}

	/**
	 * 执行更新SQL语句,返回自增主键列的数值
	 * 
	 * @param sql 更新语句
	 * @param primaryKey 自增的主键列，如果主键有多个字段，则以逗号相隔
	 * @return 自增主键列的数值
	 * @throws DaoException
	 */
	@Override
	public int executeUpdate(String sql, String primaryKey) throws DaoException {
		// Rejects an empty primaryKey before any SQL is prepared.
		if(PubUtil.isEmpty(primaryKey)) {
			BaseDao.throwDAOException("参数primaryKey不能为空");
		}
		sql = translateSQL(sql);
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String dbtype = getDbType();
			// Oracle is asked for generated values by column name, split on commas ("ID,SEQ"
			// becomes ["ID", "SEQ"]); other databases use RETURN_GENERATED_KEYS.
			if ("oracle".equalsIgnoreCase(dbtype)) {
				pst = getConnection().prepareStatement(sql, primaryKey.split(","));
			} else {
				pst = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			pst.executeUpdate();
			rs = pst.getGeneratedKeys();
			// Only the first row's first column is read, as an int, so a multi-column key returns
			// just its first value.
			rs.next();
			int r = rs.getInt(1);
			
			clearCache(sql);
			
			return r;
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeResultSet(rs);
			closeStatement(pst);
		}
		return -1;
	}
	/**
	 * 执行更新SQL语句,返回自增主键列的数值
	 * 
	 * @param sql 更新语句
	 * @param sqlParam
	 * @param primaryKey 自增的主键列，如果主键有多个字段，则以逗号相隔
	 * @return 自增主键列的数值
	 * @throws DaoException
	 */
	@Override
	public int executeUpdate(String sql, SqlParameter sqlParam, String primaryKey) throws DaoException {
		// Same steps as the three-argument-free form above, with sqlParam bound after the
		// statement is prepared.
		if(PubUtil.isEmpty(primaryKey)) {
			BaseDao.throwDAOException("参数primaryKey不能为空");
		}
		sql = translateSQL(sql);
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String dbtype = getDbType();
			if ("oracle".equalsIgnoreCase(dbtype)) {
				pst = getConnection().prepareStatement(sql, primaryKey.split(","));
			} else {
				pst = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			SQLUtil.setSQLParameter(pst, sqlParam);
			pst.executeUpdate();
			rs = pst.getGeneratedKeys();
			rs.next();
			int r = rs.getInt(1);
			
			clearCache(sql);
			
			return r;
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeResultSet(rs);
			closeStatement(pst);
		}
		return -1;
	}
	
	/**
	 * The transaction receives this session and so works on the session's own connection.
	 */
	public JdbcTransaction createTransaction() throws DaoException {
		return new JdbcTransaction(this);
	}
	
	public JdbcTransaction createTransaction(int level) throws DaoException {
		return new JdbcTransaction(this, level);
	}
	
	/**
	 * Goes through getConnection, so calling it can open or rebuild the connection.
	 */
	public void setAutoCommit(boolean autoCommit) throws DaoException {
		try {
			getConnection().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}

	public void setTransactionIsolation(int level) throws DaoException {
		try {
			getConnection().setTransactionIsolation(level);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	/**
	 * Commits whatever is pending on the current connection; if that connection was closed,
	 * getConnection supplies a fresh one, which has nothing pending.
	 */
	public void commitTransaction() throws DaoException {
		try {
			getConnection().commit();
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	public void rollbackTransaction() throws DaoException {
		try {
			getConnection().rollback();
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}

	/**
	 * The batch fields are cleared but not set to null, and the connection is closed but the field
	 * keeps it; a later getConnection sees it is closed and opens a new one for pooled sessions.
	 */
	public void release() {
		if(batchStatement != null) {
			batchStatement.clear();
		}
		if(primaryKeyBatchStatement != null) {
			primaryKeyBatchStatement.clear();
		}
		closeConnection(connection);
	}
	
	/**
	 * The close helpers swallow SQLException so that cleanup in finally blocks never replaces the
	 * original error; each checks for null and already-closed first.
	 */
	private void closeConnection(Connection conn) {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
		}
	}
	
	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null && !stmt.isClosed()) {
				stmt.close();
			}
		} catch (SQLException e) {
		}
	}
	
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
		} catch (SQLException e) {
		}
	}
	
	/**
	 * 添加批处理
	 * 
	 * @param sql String
	 * @throws DaoException
	 */
	public void addBatch(String sql) throws DaoException {
		// Batched SQL is logged here and again in executeBatch, and it is not passed through
		// translateSQL.
		try {
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			getBatchStatement().addBatch(sql);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	/**
	 * 添加批处理
	 * 
	 * @param sql String
	 * @param sqlParam 参数
	 * @throws DaoException
	 */
	public void addBatch(String sql, SqlParameter sqlParam) throws DaoException {
		try {
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
			getBatchStatement().addBatch(sql, sqlParam);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	/**
	 * 添加带返回主键的批处理
	 * 
	 * @param sql String
	 * @param primaryKey 自增的主键列，如果主键有多个字段，则以逗号相隔
	 * @throws DaoException
	 */
	public void addBatch(String sql, String primaryKey) throws DaoException {
		// Goes to the key-returning batch, which is separate from the plain batch filled by the
		// two other addBatch forms.
		try {
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			getPrimaryKeyBatchStatement().addBatch(sql, primaryKey);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	/**
	 * 添加带返回主键的批处理
	 * 
	 * @param sql String
	 * @param sqlParam 参数
	 * @param primaryKey 自增的主键列，如果主键有多个字段，则以逗号相隔
	 * @throws DaoException
	 */
	public void addBatch(String sql, SqlParameter sqlParam, String primaryKey) throws DaoException {
		try {
			LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
			getPrimaryKeyBatchStatement().addBatch(sql, sqlParam, primaryKey);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
	}
	
	/**
	 * 批处理执行
	 * 
	 * @return int
	 * @throws DaoException
	 */
	public int executeBatch() throws DaoException {
		try {
			// The SQL keys are copied before the batch runs, so the cache can be cleared for each
			// statement afterwards; they are logged a second time here.
			String[] sqls = getBatchStatement().preparedStatementCache.keySet().toArray(new String[]{});
			for(String sql:sqls) {
				LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			}
			int r = getBatchStatement().executeBatch();
			
			for(String sql:sqls) {
				clearCache(sql);
			}
			
			return r;
		} catch (SQLException e) {
			logger.error("批处理执行失败：", e);
			BaseDao.throwDAOException(e);
		}
		return -1;
	}

	/**
	 * 带返回主键的批处理执行
	 * 
	 * @return Integer[]
	 * @throws DaoException
	 */
	public Integer[] executePrimaryKeyBatch() throws DaoException {
		try {
			// Same flow as executeBatch, but the result holds the generated key values from
			// PrimaryKeyBatchStatement.
			String[] sqls = getPrimaryKeyBatchStatement().preparedStatementCache.
					keySet().toArray(new String[]{});
			for(String sql:sqls) {
				LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
			}
			Integer[] integers = getPrimaryKeyBatchStatement().executeBatch();
			
			for(String sql:sqls) {
				clearCache(sql);
			}
			
			return integers;
		} catch (SQLException e) {
			logger.error("批处理执行失败：", e);
			BaseDao.throwDAOException(e);
		}
		return null;
	}
	
	/**
	 * 执行存储过程
	 * 
	 * @param sql String
	 * @throws DaoException
	 */
	@Override
	public void executeCall(String sql) throws DaoException {
		// Stored-procedure calls skip translateSQL and the cache; the cache is not cleared even if
		// the procedure changes data.
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
		CallableStatement pst = null;
		try {
			pst = getConnection().prepareCall(sql);
			pst.execute();
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeStatement(pst);
		}
	}
	
	@Override
	public void executeCall(String sql, SqlParameter sqlParam) throws DaoException {
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
		CallableStatement pst = null;
		try {
			pst = getConnection().prepareCall(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
			pst.execute();
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		} finally {
			closeStatement(pst);
		}
	}
	
	/**
	 * 执行存储过程
	 * 
	 * @param sql String
	 * @return CallableStatement
	 * @throws DaoException
	 */
	@Override
	public CallableStatement executeCallReturn(String sql) throws DaoException {
		// Returns a prepared but unexecuted CallableStatement; the caller registers any output
		// parameters, executes it and closes it.
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql);
		CallableStatement pst = null;
		try {
			pst = getConnection().prepareCall(sql);
		} catch (SQLException e) {
			BaseDao.throwDAOException(e);
		}
		return pst;
	}

	@Override
	public CallableStatement executeCallReturn(String sql, SqlParameter sqlParam) throws DaoException {
		LogSqlUtil.logSql(JdbcSession.class, dsStoreName, dataSourceName, sql, sqlParam);
		CallableStatement pst = null;
		try {
			pst = getConnection().prepareCall(sql);
			SQLUtil.setSQLParameter(pst, sqlParam);
		} catch (Exception e) {
			// If binding parameters fails, the prepared statement is closed before the
			// DaoException so nothing leaks.
			closeStatement(pst);
			BaseDao.throwDAOException(e);
		}
		return pst;
	}
	
	@Override
	public int executeQueryCount(String sql) throws DaoException {
		// Passing null parameters reuses the parameterised path.
		return executeQueryCount(sql, null);
	}
	
	@Override
	public int executeQueryCount(String sql, SqlParameter sqlParameter) throws DaoException {
		// Wraps the caller's query as a derived table, so "SELECT id FROM t" becomes "SELECT
		// COUNT(*) FROM (SELECT id FROM t) X". This form needs a dialect that accepts a subquery
		// in FROM.
		String countSql = "SELECT COUNT(*) FROM (" + sql + ") X";
		
		// The count goes through executeQuery, so it is translated and may be served from the
		// cache like any other query.
		OneResultProcessor.Result rst = (OneResultProcessor.Result) executeQuery(countSql, sqlParameter, new OneResultProcessor());
		// A blank value is counted as zero.
		return PubUtil.getValueIntegerBlankAsZero(rst.getValue());
	}
	
}
