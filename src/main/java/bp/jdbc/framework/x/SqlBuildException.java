/*
 * Unchecked error raised when the chained settings cannot produce a SQL statement.
 */
package bp.jdbc.framework.x;

/**
 * SQL构建异常
 */
public class SqlBuildException extends RuntimeException {
    public SqlBuildException(String message) {
        super(message);
    }

    public SqlBuildException(Throwable cause) {
        super(cause);
    }
}
