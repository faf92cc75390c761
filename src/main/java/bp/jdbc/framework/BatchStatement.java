/*
 * Groups SQL on one caller-owned connection into JDBC batches: plain SQL goes into a single
 * Statement created on first use, and parameterized SQL into one PreparedStatement per distinct
 * SQL text. executeBatch runs the prepared batches first, in the order their SQL was first added,
 * then the plain batch, and sums the reported counts. It then always clears, closing every
 * statement, so each batch runs once.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.util.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BatchStatement {
  
  private Connection connection;

  public Statement statement = null;

  
  /**
   * Row limit applied to each statement created; under JDBC, 0 means no limit.
   */
  private int maxRows=0;
 
  public Connection getConnection() {
    return connection;
  }

  public BatchStatement(Connection connection,int maxRows) {
    super();
    this.connection = connection;
    this.maxRows=maxRows;
  }

  public void addBatch(String sql) throws SQLException {
    try {
      if (statement == null) {
        this.statement = connection.createStatement();
        this.statement.setMaxRows(maxRows);
      }
      statement.addBatch(sql);
    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * Keyed by exact SQL text, so insertion order fixes execution order and SQL that differs even in
   * spacing gets its own statement.
   */
  public Map<String, PreparedStatement> preparedStatementCache = new LinkedHashMap<String, PreparedStatement>();
  public void addBatch(String sql, SqlParameter sqlParam)
      throws SQLException {
    try {
      PreparedStatement preStatement = preparedStatementCache.get(sql);
      if (preStatement != null) {
        SQLUtil.setSQLParameter(preStatement, sqlParam);
        preStatement.addBatch();
      } else {
        preStatement = connection.prepareStatement(sql);
        preStatement.setMaxRows(maxRows);
        preparedStatementCache.put(sql, preStatement);
        SQLUtil.setSQLParameter(preStatement, sqlParam);
        preStatement.addBatch();
      }
    } catch (SQLException e) {
      throw e;
    }
  }

  public int executeBatch() throws SQLException {
    try {
      int totalRowCount = 0;
      int[] rowcount = null;
      if(preparedStatementCache.size()>0){
    	  Iterator<PreparedStatement> ite= preparedStatementCache.values().iterator();
    	  while (ite.hasNext()) {
    		  PreparedStatement preStatement =ite.next(); 
    		  rowcount = preStatement.executeBatch();
		      // Counts of SUCCESS_NO_INFO and EXECUTE_FAILED are skipped, so counts {2,
		      // SUCCESS_NO_INFO, 3} add 5.
		      for (int j = 0; j < rowcount.length; j++) {
		        if (rowcount[j] != Statement.SUCCESS_NO_INFO
		            && rowcount[j] != Statement.EXECUTE_FAILED) {
		          totalRowCount += rowcount[j];
		        }
		      }
		}
      }
      
      if (statement != null) {
    	  rowcount = statement.executeBatch();
	      for (int j = 0; j < rowcount.length; j++) {
	        if (rowcount[j] != Statement.SUCCESS_NO_INFO
	            && rowcount[j] != Statement.EXECUTE_FAILED) {
	          totalRowCount += rowcount[j];
	        }
	      }
      }
      return totalRowCount;
    } catch (SQLException e) {
      throw e;
    } finally {
      // Runs on failure too, so a failed batch is discarded and the next addBatch starts fresh.
      this.clear();
    }

  }

  public void clear() {
	  Iterator<PreparedStatement> iterator = preparedStatementCache.values().iterator();
	  while(iterator.hasNext()) {
		  closeStmt(iterator.next());
	  }
	  preparedStatementCache.clear();
    closeStmt(statement);
    statement = null;
  }
  
  private void closeStmt(Statement stmt){
	  // An SQLException while closing is swallowed so that clear still reaches the remaining
	  // statements.
	  try {
          if (stmt != null) {
        	  if(!stmt.isClosed()){
        		  stmt.clearBatch();
                  stmt.close();
                  stmt = null;
        	  }
          }
        } catch (SQLException ex) {
        }
  }


}
