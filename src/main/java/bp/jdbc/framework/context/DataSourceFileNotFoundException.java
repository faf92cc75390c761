/*
 * Unchecked exception that BPJdbcContext.init raises when the cache-table or datasource XML file
 * it resolved does not exist.
 */
package bp.jdbc.framework.context;

/**
 * 数据源配置文件未找到异常
 */
public class DataSourceFileNotFoundException extends RuntimeException {
    public DataSourceFileNotFoundException(String message) {
        super(message);
    }

    public DataSourceFileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
