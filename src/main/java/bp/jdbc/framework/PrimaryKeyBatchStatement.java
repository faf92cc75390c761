package bp.jdbc.framework;

import bp.jdbc.framework.util.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects SQL for one connection whose generated keys are wanted, runs them together and hands
 * the keys back. Like BatchStatement, but every SQL, plain or parameterised, goes through a
 * PreparedStatement that asks for generated keys. The connection is not closed here.
 */
public class PrimaryKeyBatchStatement {

  private Connection connection;

  /**
   * Gives the database type: Oracle is asked for the keys by column name.
   */
  private JdbcSession session;

  /**
   * Passed to setMaxRows on every statement; 0 means no row limit in JDBC.
   */
  private int maxRows=0;

  public PrimaryKeyBatchStatement(Connection connection,int maxRows,JdbcSession session) {
    super();
    this.connection = connection;
    this.maxRows=maxRows;
    this.session=session;
  }

  /**
   * One PreparedStatement per distinct SQL text. LinkedHashMap keeps first-insertion order, and
   * executeBatch runs in that order.
   */
  public Map<String, PreparedStatement> preparedStatementCache = new LinkedHashMap<String, PreparedStatement>();

  /**
   * SQL without parameters; see addBatch(String, SqlParameter, String).
   */
  public void addBatch(String sql, String primaryKey) throws SQLException {
    addBatch(sql, null, primaryKey);
  }

  /**
   * Repeated SQL text reuses the cached statement and only adds another parameter set. As in
   * JdbcSession.executeUpdate(sql, primaryKey), Oracle gets the key columns by name (primaryKey
   * may list several, separated by commas), other databases RETURN_GENERATED_KEYS.
   */
  public void addBatch(String sql, SqlParameter sqlParam, String primaryKey)
      throws SQLException {
    PreparedStatement preStatement = preparedStatementCache.get(sql);
    if (preStatement == null) {
      if ("oracle".equalsIgnoreCase(session.getDbType())) {
        preStatement = connection.prepareStatement(sql, primaryKey.split(","));
      } else {
        preStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      }
      preStatement.setMaxRows(maxRows);
      preparedStatementCache.put(sql, preStatement);
    }
    SQLUtil.setSQLParameter(preStatement, sqlParam);
    preStatement.addBatch();
  }

  /**
   * Runs the statements in insertion order and returns the generated keys in the same order, the
   * first key column of each row as Integer. No keys give an empty array.
   */
  public Integer[] executeBatch() throws SQLException {
    try {
      List<Integer> keys = new ArrayList<Integer>();
      Iterator<PreparedStatement> ite = preparedStatementCache.values().iterator();
      while (ite.hasNext()) {
        PreparedStatement preStatement = ite.next();
        preStatement.executeBatch();
        try (ResultSet rs = preStatement.getGeneratedKeys()) {
          while (rs.next()) {
            keys.add(rs.getInt(1));
          }
        }
      }
      return keys.toArray(new Integer[0]);
    } finally {
      this.clear();
    }
  }

  /**
   * Closes every statement and empties the cache, so the next addBatch starts fresh statements.
   */
  public void clear() {
    Iterator<PreparedStatement> iterator = preparedStatementCache.values().iterator();
    while (iterator.hasNext()) {
      closeStmt(iterator.next());
    }
    preparedStatementCache.clear();
  }

  /**
   * Already-closed or null statements are skipped; SQLException on close is ignored so the rest
   * still get closed.
   */
  private void closeStmt(Statement stmt) {
    try {
      if (stmt != null && !stmt.isClosed()) {
        stmt.clearBatch();
        stmt.close();
      }
    } catch (SQLException ex) {
    }
  }
}
