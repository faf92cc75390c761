package bp.jdbc.framework.constant;

/**
 * 数据库常量类
 */
public class DbConstants {
    /**
     * 默认数据源名称
     */
    public static final String DEFAULT_DATA_SOURCE_NAME = "platform";

    /**
     * Oracle数据库
     */
    public static final String ORACLE = "oracle";

    /**
     * SQL Server数据库
     */
    public static final String SQLSERVER = "sqlserver";

    /**
     * MySQL数据库
     */
    public static final String MYSQL = "mysql";

    /**
     * Oracle 库 sql 函数关键字
     * nvl(值,如果为空取此值)
     * ||
     */
    public static String[] ORACLE_KEYWORDS = new String[]{"nvl", "\\|\\|"};

    /**
     * SQLServer 库 sql 函数关键字
     * isnull(值,如果为空取此值)
     * +
     */
    public static String[] SQLSERVER_KEYWORDS = new String[]{"isnull", "\\+"};

    /**
     * MySQL 库 sql 函数关键字
     * ifnull(值,如果为空取此值)
     * +
     */
    public static String[] MYSQL_KEYWORDS = new String[]{"ifnull", "\\+"};
}
