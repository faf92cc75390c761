/*
 * Runs work on a JdbcSession inside one manual transaction. Constructing it switches auto-commit
 * off, after setting the isolation level first if one is given. Batched statements are passed
 * through session.translateSQL and then queued on the session. Execution failures are converted
 * through BaseDao.throwDAOException. commit, rollback and release act on the same session, and
 * release also frees the session for whoever created it.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;

import java.sql.Connection;

public class JdbcTransaction {
	private JdbcSession session;

	/**
	 * 不支持事务
	 */
	public static final int TRANSACTION_NONE=Connection.TRANSACTION_NONE;
	
	/**
	 * 读未提交
	 */
	public static final int TRANSACTION_READ_UNCOMMITTED=Connection.TRANSACTION_READ_UNCOMMITTED;
	
	/**
	 * 读已提交
	 */
	public static final int TRANSACTION_READ_COMMITTED=Connection.TRANSACTION_READ_COMMITTED;
	
	/**
	 * 可重复读
	 */
	public static final int TRANSACTION_REPEATABLE_READ=Connection.TRANSACTION_REPEATABLE_READ;
	
	/**
	 * 串行化
	 */
	public static final int TRANSACTION_SERIALIZABLE=Connection.TRANSACTION_SERIALIZABLE;

	public JdbcTransaction(JdbcSession session) throws DaoException {
		this.session = session;
		start();
	}
    
	
	/**
	 * The isolation level is set while auto-commit is still on, and only then does start() open
	 * the transaction.
	 */
	public JdbcTransaction(JdbcSession session,int level) throws DaoException {
		this.session = session;
		this.session.setTransactionIsolation(level);
	    start();
	}
	

	private void start() throws DaoException {
		session.setAutoCommit(false);
	}

	public void commit() throws DaoException {
		session.commitTransaction();
	}

	public void rollback() throws DaoException {
		session.rollbackTransaction();
	}

	/**
	 * Releases the shared session itself, not just this wrapper; the session field is cleared, so
	 * any later call on this transaction fails.
	 */
	public void release() {
		session.release();
		session = null;
	}

	public void addBatch(String sql) throws DaoException {
		// Translation happens outside the try block, so an exception from translateSQL reaches the
		// caller without going through throwDAOException.
		sql = session.translateSQL(sql);
		try {
			session.addBatch(sql);
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		}
	}

	public void addBatch(String sql, SqlParameter sqlParam) throws DaoException {
		sql = session.translateSQL(sql);
		try {
			session.addBatch(sql, sqlParam);
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		}
	}

	public void addBatch(String sql, String primaryKey) throws DaoException {
		sql = session.translateSQL(sql);
		try {
			session.addBatch(sql, primaryKey);
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		}
	}

	public void addBatch(String sql, SqlParameter sqlParam, String primaryKey) throws DaoException {
		sql = session.translateSQL(sql);
		try {
			session.addBatch(sql, sqlParam, primaryKey);
		} catch (Exception e) {
			BaseDao.throwDAOException(e);
		}
	}

	public int executeBatch() throws DaoException {
		try {
			return session.executeBatch();
		} catch (Exception e) {
			// The result of throwDAOException is returned so that every path of the method yields
			// a value.
			return BaseDao.throwDAOException(e);
		}
	}

	/**
	 * Commits only if the batch succeeds, because an exception from executeBatch skips commit().
	 * The caller then decides whether to roll back.
	 */
	public int executeBatchAndCommit() throws DaoException {
		int i = executeBatch();
		commit();
		return i;
	}

	public Integer[] executePrimaryKeyBatch() throws DaoException {
		try {
			return session.executePrimaryKeyBatch();
		} catch (Exception e) {
			return BaseDao.throwDAOException(e);
		}
	}

	/**
	 * Same order as executeBatchAndCommit: the keys are collected first, and commit runs only when
	 * the batch did not throw.
	 */
	public Integer[] executePrimaryKeyBatchAndCommit() throws DaoException {
		Integer[] integers = executePrimaryKeyBatch();
		commit();
		return integers;
	}

	/**
	 * Can change the level after the transaction has started; the session applies it.
	 */
	public void setTransactionIsolation(int level) throws DaoException {
		session.setTransactionIsolation(level);
	}
}
