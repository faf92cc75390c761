/*
 * Unchecked failure of a Querier operation; the two-argument form puts the failing SQL into the
 * message.
 */
package bp.jdbc.framework.x;

/**
 * Querier 异常
 */
public class QuerierException extends RuntimeException {
    public QuerierException(String message) {
        super(message);
    }

    public QuerierException(String sql, Throwable cause) {
        super("执行sql时发生异常，SQL语句：" + sql, cause);
    }
}
