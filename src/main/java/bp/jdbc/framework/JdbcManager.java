/*
 * Implements IDbDao by forwarding every query, update, call, paging and count method to one
 * JdbcSession owned by the manager. The session comes from one of two places. A named data source,
 * "platform" in store "default" unless given, must first be found in DataSourceStoreManager.
 * Otherwise the session wraps a caller-supplied Connection or an existing session. The maxrows
 * value, 100000 by default, is pushed into the session when it is created. release frees the
 * session and clears it, so the manager cannot be used afterwards.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.basedao.IDbDao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;

import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Jdbc数据库管理器
 * 
 * 
 */
public class JdbcManager implements IDbDao {
	/** 数据源名称 */
	private String dataSourceName;
	
	/** 数据源连接池名称 */
	private String dsStoreName;
	
	/** 数据库连接会话 */
	private JdbcSession session;
	
	/**
	 * 查询最大返回条数：10W行
	 */
	protected int maxrows=100000;

	/**
	 * Field initializers run before this body, so maxrows is already 100000 when initial() passes
	 * it to the session.
	 */
	protected JdbcManager() {
		this.dataSourceName = "platform";
		this.dsStoreName = "default";
		initial();
	}

	protected JdbcManager(String dataSourceName) {
		this.dataSourceName = dataSourceName;
		this.dsStoreName = "default";
		initial();
	}

	protected JdbcManager(String dataSourceName,String dsStoreName) {
		this.dataSourceName = dataSourceName;
		this.dsStoreName = dsStoreName;
		initial();
	}

	/**
	 * Skips the data-source existence check; dataSourceName and dsStoreName stay null, and the
	 * session works on the given connection with the given field conversion strategy.
	 */
	protected JdbcManager(Connection connection,FieldConvertStrategy fieldConvertStrategy) {
		this.session = new JdbcSession(connection,fieldConvertStrategy);
		this.session.setMaxRows(maxrows);
	}

	/**
	 * The passed session is shared rather than copied, and its max-rows limit is overwritten with
	 * this manager's value of 100000.
	 */
	protected JdbcManager(JdbcSession session) {
		this.session = session;
		this.session.setMaxRows(maxrows);
	}

	/**
	 * The check has to come before the session is built, so that a missing data source fails with
	 * a message naming both lookup keys.
	 */
	private void initial() {
		requireExistsDs(dataSourceName, dsStoreName);
		this.session = new JdbcSession(dataSourceName, dsStoreName);
		this.session.setMaxRows(maxrows);
	}

	public static JdbcManager newInstance() {
		return new JdbcManager();
	}

	public static JdbcManager newInstance(String dataSourceName,String dsStoreName) {
		return new JdbcManager(dataSourceName,dsStoreName);
	}

	public static JdbcManager newInstance(String dataSourceName) {
		return new JdbcManager(dataSourceName);
	}
	
	public static JdbcManager newInstance(Connection connection,FieldConvertStrategy fieldConvertStrategy) {
		return new JdbcManager(connection,fieldConvertStrategy);
	}

	public static JdbcManager newInstance(JdbcSession session) {
		return new JdbcManager(session);
	}
	
	public int getMaxrows() {
		return maxrows;
	}

	/**
	 * Changes only this field; the session keeps the limit it was given at construction, and the
	 * new value is not pushed to it.
	 */
	public void setMaxrows(int maxrows) {
		this.maxrows = maxrows;
	}

	public JdbcSession getJdbcSession() {
		return this.session;
	}
	
	/**
	 * Looks up the configuration by data source name and store name. If either one is unknown, it
	 * throws an IllegalArgumentException instead of returning null.
	 */
	private void requireExistsDs(String dataSourceName, String dsStoreName) {
		DataSourceVO dataSourceVO = DataSourceStoreManager.getInstance().getDataSourceVO(dataSourceName, dsStoreName);
		if (dataSourceVO == null) {
			throw new IllegalArgumentException("Datasource [dsStoreName: " + dsStoreName
					+ "][dataSourceName: " + dataSourceName + "] is not exists!");
		}
	}

	@Override
	public <T> T executeQuery(String sql, AbstractResultSetProcessor rsp) throws DaoException {
		return session.executeQuery(sql, rsp);
	}
	
	@Override
	public <T> T executeQuery(String sql, SqlParameter sqlParam, AbstractResultSetProcessor rsp)
			throws DaoException {
		return session.executeQuery(sql, sqlParam, rsp);
	}

	@Override
	public int executeUpdate(String sql) throws DaoException {
		return session.executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql, SqlParameter sqlParam) throws DaoException {
		return session.executeUpdate(sql, sqlParam);
	}

	@Override
	public int executeUpdate(String sql, String primaryKey) throws DaoException {
		return session.executeUpdate(sql, primaryKey);
	}

	@Override
	public int executeUpdate(String sql, SqlParameter sqlParam, String primaryKey) throws DaoException {
		return session.executeUpdate(sql, sqlParam, primaryKey);
	}

	/**
	 * The null check makes a second call a no-op. After release, every forwarding method meets a
	 * null session, so the manager must not be reused.
	 */
	public void release() {
		if(session != null) {
			session.release();
			session = null;
		}
	}

	@Override
	public void executeCall(String sql, SqlParameter sqlParam) throws DaoException {
		session.executeCall(sql, sqlParam);
	}

	@Override
	public void executeCall(String sql) throws DaoException {
		session.executeCall(sql);
	}
	@Override
	public CallableStatement executeCallReturn(String sql) throws DaoException {
		// Returns the statement from the session to the caller, and the manager does not close it.
		return session.executeCallReturn(sql);
	}
	@Override
	public CallableStatement executeCallReturn(String sql, SqlParameter sqlParam) throws DaoException {
		return session.executeCallReturn(sql, sqlParam);
	}

	@Override
	public IPage executeQueryPage(String sql, AbstractPageResultSetProcessor rsp, IPage page) throws DaoException {
		return session.executeQueryPage(sql, rsp, page);
	}

	@Override
	public IPage executeQueryPage(String sql, SqlParameter sqlParam, AbstractPageResultSetProcessor rsp,
			IPage page) throws DaoException {
		return session.executeQueryPage(sql, sqlParam, rsp ,page);
	}

	@Override
	public int executeQueryCount(String sql) throws DaoException {
		return session.executeQueryCount(sql);
	}

	@Override
	public int executeQueryCount(String sql, SqlParameter sqlParameter) throws DaoException {
		return session.executeQueryCount(sql,sqlParameter);
	}
	
	
}
