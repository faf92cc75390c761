package bp.jdbc.framework.util;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;

/**
 * SQL格式化，用于打印SQL日志。
 */
public class SQLFormatterUtil {

    /**
     * Druid parses and prints the SQL with its generic parser, as no database type is known here.
     * SQL it cannot parse comes back unchanged.
     */
    public static String format(String sql) {
        try {
            return SQLUtils.toSQLString(SQLUtils.parseStatements(sql, (DbType) null), null);
        } catch (RuntimeException e) {
            return sql;
        }
    }
}
