/*
 * Pairs an SQL string with its SqlParameter values so they can be passed around together. Static
 * factories build it from a ready SqlParameter, from loose values, or empty.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;

/**
 * 用于保存sql语句及其对应的参数(也可以理解为插入条件)
 */
public class SqlAndParameter {

    // sql执行语句
    private String sql;
    // sql执行参数
    private SqlParameter sqlParameter;

    public SqlAndParameter() {
        super();
    }

    public SqlAndParameter(String sql, SqlParameter sqlParameter) {
        super();
        this.sql = sql;
        this.sqlParameter = sqlParameter;
    }

    public static SqlAndParameter create(String sql, SqlParameter sqlParameter) {
        return new SqlAndParameter(sql, sqlParameter);
    }

    public static SqlAndParameter create(String sql, Object... params) {
        // The loose values are wrapped by SqlParameter.create before storing.
        return new SqlAndParameter(sql, SqlParameter.create(params));
    }

    /**
     * Both fields stay null here, unlike createNonNull.
     */
    public static SqlAndParameter create() {
        return new SqlAndParameter();
    }

    public static SqlAndParameter createNonNull() {
        // Gives an empty string and an empty SqlParameter, so callers can read or append without
        // null checks.
        return new SqlAndParameter("", new SqlParameter());
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public SqlParameter getSqlParameter() {
        return sqlParameter;
    }

    public void setSqlParameter(SqlParameter sqlParameter) {
        this.sqlParameter = sqlParameter;
    }

    /**
     * Sql参数是否存在值
     */
    public boolean hasParamValue() {
        // False both when no SqlParameter is set and when it holds no values.
        return sqlParameter != null && !sqlParameter.isEmpty();
    }
}
