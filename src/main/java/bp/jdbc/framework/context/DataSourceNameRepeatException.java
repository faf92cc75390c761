/*
 * Unchecked exception that BPJdbcContext raises when a datasource list repeats a name; its message
 * lists each repeated name once.
 */
package bp.jdbc.framework.context;

/**
 * 数据源名称重复异常
 */
public class DataSourceNameRepeatException extends RuntimeException {
    public DataSourceNameRepeatException(String message) {
        super(message);
    }

    public DataSourceNameRepeatException(String message, Throwable cause) {
        super(message, cause);
    }
}
