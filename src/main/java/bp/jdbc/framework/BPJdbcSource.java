/*
 * Adapts the pooled data source named "platform" in the default store to the plain
 * javax.sql.DataSource interface, and offers only the no-argument getConnection. Every other
 * method throws UnsupportedOperationException, which is unchecked, so callers that catch
 * SQLException will not catch it.
 */
package bp.jdbc.framework;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class BPJdbcSource implements DataSource {
    
  public Connection getConnection() throws SQLException {
	  // Each call looks the pool up again through the store manager, so it fails with that
	  // manager's exceptions if the default store is absent or "platform" is unknown or disabled.
	  return DataSourceStoreManager.getInstance().getDataSource("platform",DataSourceStoreManager.DEFAULT_STORE_NAME).getConnection();
  }

  public Connection getConnection(String username, String password)
      throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }

  public PrintWriter getLogWriter() throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }
  public void setLogWriter(PrintWriter out) throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }
  public void setLoginTimeout(int seconds) throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }
  public int getLoginTimeout() throws SQLException {
    throw new UnsupportedOperationException("Not supported by BPDataSource");
  }

@Override
public Logger getParentLogger() throws SQLFeatureNotSupportedException {
	throw new UnsupportedOperationException("Not supported by BPDataSource");
}

}
