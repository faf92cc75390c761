package bp.jdbc.framework.util;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志SQL打印。
 *
 */
public class LogSqlUtil {
    private static Logger logger = LoggerFactory.getLogger(LogSqlUtil.class);

    public static void logSql(Class sourceClass, String dsStoreName, String dsName, String sql) {
        // Logs the statement without parameters.
        logSql(sourceClass, dsStoreName, dsName, sql, null);
    }

    public static void logSql(Class sourceClass, String dsStoreName, String dsName, String sql, SqlParameter sqlParameter) {
        // Logging flags are read per call for the given store, so each data source store can turn
        // SQL logging on or off separately. A session on a caller's connection has no store and
        // logs nothing.
        BPJdbcProperties bpJdbcProperties = dsStoreName == null ? null : BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName);
        if (bpJdbcProperties != null && bpJdbcProperties.isLogSql()) {
            // Parameters are merged into the SQL text only when logging is on, so that cost is
            // skipped otherwise.
            sql = SQLUtil.getRawSql(sql, sqlParameter);
            if (bpJdbcProperties.isFormatSql()) {
                logger.info("[CLASS]: {} [DS]: {} [DS-STORE]: {} \r\n[SQL]: \r\n{}", sourceClass.getName(), dsName,
                        dsStoreName, SQLFormatterUtil.format(sql));
            } else {
                logger.info("[CLASS]: {} [DS]: {} [DS-STORE]: {} \r\n[SQL]: \r\n{}", sourceClass.getName(), dsName,
                        dsStoreName, sql);
            }
        }
    }
}
