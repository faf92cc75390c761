/*
 * Builds SQL text and ordered bind-parameter lists for the DAO layer. It covers IN and NOT IN
 * clauses split into groups of 200, WHERE clauses from QueryCondition lists, per-database paging
 * wrappers, and UPDATE statements shaped by the timestamp and logical-delete annotations on entity
 * classes. Each fragment travels as a SqlAndParameter whose placeholders must appear in the same
 * order as its parameters are added, and setSQLParameter later binds those parameters by runtime
 * type onto a PreparedStatement. A few methods run queries through a BaseDao to read column
 * metadata or to reload flag and timestamp values. Other helpers quote identifiers per database,
 * convert between underscore and camel names, inline parameters into readable SQL, and map Java
 * types to JDBC null types.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.DMLType;
import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.JdbcSession;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.EnableLogicDelete;
import bp.jdbc.framework.annotation.eo.EnableTimestamp;
import bp.jdbc.framework.annotation.eo.setting.LogicDeleteValueSetting;
import bp.jdbc.framework.annotation.eo.setting.TimestampValueSetting;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.BaseEOChecker;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.dao.wrapper.SqlUpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.paramtype.BlobParamType;
import bp.jdbc.framework.paramtype.ClobParamType;
import bp.jdbc.framework.paramtype.NullParamType;
import bp.jdbc.framework.processor.OneRowProcessor;
import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateTime;
import bp.pub.lang.BPDouble;
import bp.pub.lang.BPTime;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL语句处理工具类
 */
public class SQLUtil extends PubUtil {
    /**
     * 断言工具
     */
    public static class Assert {
        /**
         * 被检查的值{@code val}不能为空
         *
         * @param fieldName 被检查的参数名{@code val}
         * @param val       被检查的值
         */
        public static void notNull(String fieldName, Object val) throws DaoException {
            // What counts as empty is decided by PubUtil.isEmpty, not by a plain null test, and
            // the failure is reported through BaseDao.throwDAOException with the field name in the
            // message.
            if (PubUtil.isEmpty(val)) {
                BaseDao.throwDAOException(fieldName + " 不能为空");
            }
        }

        /**
         * 判断{@link BPJdbcContext}是否已初始化
         */
        public static void isInitialized(String dsStoreName) throws DaoException {
            // Readiness is tracked per data-source store name, so one initialised store says
            // nothing about any other store.
            if (!BPJdbcContext.getInstance().isInitialized(dsStoreName)) {
                BaseDao.throwDAOException("BP-JDBC尚未初始化，请通过BPJdbcContext.init完成初始化");
            }
        }

        /**
         * 传入的数据源名{@code dsName}必须存在于指定的数据源仓库{@code storeName}中
         *
         * @param dsName    数据源名
         * @param storeName 数据源仓库名
         */
        public static void existsDataSource(String dsName, String storeName) throws DaoException {
            // The store is checked before the data source, so a missing store gets its own message
            // instead of being reported as a missing data source.
            if (!DataSourceStoreManager.getInstance().getDataSourceStores().containsKey(storeName)) {
                BaseDao.throwDAOException("数据源仓库[" + storeName + "]不存在");
            }

            // 获取数据源，验证数据源是否存在
            if (DataSourceStoreManager.getInstance().getDataSource(dsName, storeName) == null) {
                BaseDao.throwDAOException("数据源[" + dsName + "]不存在");
            }
        }

        /**
         * 数据库类型不能为空
         *
         * @param dbType 数据库类型，如：sqlserver等
         */
        public static void notNullDbType(String dbType) throws DaoException {
            // getPagingSQL calls this before choosing a dialect branch, so an empty type is
            // rejected before any offsets or SQL text are built.
            if (PubUtil.isEmpty(dbType)) {
                BaseDao.throwDAOException("dbType不能为空");
            }
        }
    }

    /**
     * 获取给定位的数据库占位符表达式字符串，如给定5位，则返回：?,?,?,?,?字符串
     *
     * @param count 占位符的位数
     */
    public static String getStrSQLPlaceholder(int count) {
        // Zero or negative counts give an empty string rather than a lone placeholder, e.g. count
        // 0 gives "" and count 3 gives "?,?,?".
        if (count < 1) {
            return "";
        }

        // 生成具体的占位符表达式，如：?,?,?,?,?
        String str = "?";
        // The first ? is written before the loop, so the loop adds count - 1 more, each with its
        // own leading comma.
        for (int i = 1; i < count; i++) {
            str += ",?";
        }

        return str;
    }

    /**
     * 根据对象数组获取IN子句
     *
     * @param fieldName                数据表字段名
     * @param values                   对象数组值
     * @param returnAllWhenValuesIsNull 当值集合为空时是否返回所有数据，true 返回所有数据，false 返回空数据。
     * @return SqlAndParameter
     */
    public static SqlAndParameter getInSQLWhere(String fieldName, Object[] values, boolean returnAllWhenValuesIsNull) {
        // Arrays.asList wraps the array as a fixed-size list view; a null array makes
        // Arrays.asList throw NullPointerException before the emptiness check in the List overload
        // is reached.
        return getInSQLWhere(fieldName, Arrays.asList(values), returnAllWhenValuesIsNull);
    }

    /**
     * 根据ID集合获取IN子句,如果ID集合数量超过200则会拆分成多段IN子句
     *
     * @param fieldName                数据表字段名
     * @param values                   ID集合
     * @param returnAllWhenValuesIsNull 当值集合为空时是否返回所有数据，true 返回所有数据，false 返回空数据。
     * @return SqlAndParameter
     */
    public static SqlAndParameter getInSQLWhere(String fieldName, List values, boolean returnAllWhenValuesIsNull) {
        StringBuilder sInSQL = new StringBuilder();
        // Empty input produces a constant predicate with no parameters: 1 = 2 matches no row, 1 =
        // 1 matches every row, and the flag picks between them.
        if (isEmpty(values)) {
            if (!returnAllWhenValuesIsNull) {
                sInSQL.append("1 = 2");
                return SqlAndParameter.create(sInSQL.toString());
            } else {
                sInSQL.append("1 = 1");
                return SqlAndParameter.create(sInSQL.toString());
            }
        }
        SqlParameter sqlParameter = new SqlParameter();
        // A single value is written as plain equality, binding exactly one parameter.
        if (values.size() == 1) {
            sInSQL.append(fieldName).append(" = ?");
            sqlParameter.addParam(values.get(0));

            return SqlAndParameter.create(sInSQL.toString(), sqlParameter);
        }
        // At most 200 placeholders go into one IN list; a list of up to 200 values is written as
        // one IN with no OR.
        int maxCount = 200;
        if (values.size() <= maxCount) {//不超过maxCount时，不拆分成or
            sInSQL.append(fieldName).append(" IN ").append("(");
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    sInSQL.append(",");
                }
                sInSQL.append("?");
                sqlParameter.addParam(values.get(i));
            }
            sInSQL.append(")");
        } else {
            // Worked example: 450 values give count 2 and remainder 50, producing (f IN (200 ?) OR
            // f IN (200 ?) OR f IN (50 ?)); idIndex runs across all groups so parameters are added
            // in placeholder order.
            int count = values.size() / maxCount;
            int remainder = values.size() % maxCount;//余数
            // The outer parenthesis keeps the OR chain together when a caller joins this fragment
            // to other conditions with AND.
            sInSQL.append("(");
            //转换成ID的多个字符串,每个字符串间用逗号分隔
            int idIndex = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    sInSQL.append(fieldName).append(" IN ").append("(");
                } else {
                    sInSQL.append(" OR ").append(fieldName).append(" IN ").append("(");
                }

                for (int j = 0; j < maxCount; j++) {
                    if (j != 0) {
                        sInSQL.append(",");
                    }
                    sInSQL.append("?");
                    sqlParameter.addParam(values.get(idIndex));
                    idIndex++;
                }
                sInSQL.append(")");
            }
            // An exact multiple such as 400 values leaves remainder 0, so no trailing empty IN ()
            // group is written.
            if (remainder > 0) {
                sInSQL.append(" OR ").append(fieldName).append(" IN ").append("(");
                for (int i = 0; i < remainder; i++) {
                    if (i != 0) {
                        sInSQL.append(",");
                    }
                    sInSQL.append("?");
                    sqlParameter.addParam(values.get(idIndex));
                    idIndex++;
                }
                sInSQL.append(")");
            }
            // Closes the parenthesis opened before the first group, so the whole OR chain reads as
            // a single condition.
            sInSQL.append(")");
        }

        return SqlAndParameter.create(sInSQL.toString(), sqlParameter);
    }

    /**
     * 根据对象数组获取NOT IN子句
     *
     * @param fieldName                数据表字段名
     * @param values                   对象数组值
     * @param returnAllWhenValuesIsNull 当值集合为空时是否返回所有数据，true 返回所有数据，false 返回空数据。
     * @return SqlAndParameter
     */
    public static SqlAndParameter getNotInSQLWhere(String fieldName, Object[] values, boolean returnAllWhenValuesIsNull) {
        // Arrays.asList wraps the array as a fixed-size list view, as in getInSQLWhere, so a null
        // array fails here before the emptiness check.
        return getNotInSQLWhere(fieldName, Arrays.asList(values), returnAllWhenValuesIsNull);
    }

    /**
     * 根据ID集合获取NOT IN子句,如果ID集合数量超过200则会拆分成多段NOT IN子句
     *
     * @param fieldName                数据表字段名
     * @param values                   ID集合
     * @param returnAllWhenValuesIsNull 当值集合为空时是否返回所有数据，true 返回所有数据，false 返回空数据。
     * @return SqlAndParameter
     */
    public static SqlAndParameter getNotInSQLWhere(String fieldName, List values, boolean returnAllWhenValuesIsNull) {
        StringBuilder sInSQL = new StringBuilder();
        // Empty input gives the same constant predicates as the IN form: 1 = 2 or 1 = 1, chosen by
        // the flag, with no parameters.
        if (isEmpty(values)) {
            if (!returnAllWhenValuesIsNull) {
                sInSQL.append("1 = 2");
                return SqlAndParameter.create(sInSQL.toString());
            } else {
                sInSQL.append("1 = 1");
                return SqlAndParameter.create(sInSQL.toString());
            }
        }
        SqlParameter sqlParameter = new SqlParameter();
        // A single value is written as <> with one bound parameter instead of a one-element NOT IN
        // list.
        if (values.size() == 1) {
            sInSQL.append(fieldName).append(" <> ?");
            sqlParameter.addParam(values.get(0));
            return SqlAndParameter.create(sInSQL.toString(), sqlParameter);
        }
        int maxCount = 200;
        // Up to 200 values fit into one NOT IN list, using the same limit as the IN form.
        if (values.size() <= maxCount) {//不超过maxCount时，不拆分成or
            sInSQL.append(fieldName).append(" NOT IN ").append("(");
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    sInSQL.append(",");
                }
                sInSQL.append("?");
                sqlParameter.addParam(values.get(i));
            }
            sInSQL.append(")");
        } else {
            // Groups are built exactly as in getInSQLWhere but with NOT IN, joined by OR; for
            // example, 201 values give (f NOT IN (200 ?) OR f NOT IN (?)).
            int count = values.size() / maxCount;
            int remainder = values.size() % maxCount;//余数
            // The outer parenthesis groups the OR chain so that a caller's AND applies to it as a
            // whole.
            sInSQL.append("(");
            //转换成ID的多个字符串,每个字符串间用逗号分隔
            int idIndex = 0;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    sInSQL.append(fieldName).append(" NOT IN ").append("(");
                } else {
                    sInSQL.append(" OR ").append(fieldName).append(" NOT IN ").append("(");
                }

                for (int j = 0; j < maxCount; j++) {
                    if (j != 0) {
                        sInSQL.append(",");
                    }
                    sInSQL.append("?");
                    sqlParameter.addParam(values.get(idIndex));
                    idIndex++;
                }
                sInSQL.append(")");
            }
            if (remainder > 0) {
                sInSQL.append(" OR ").append(fieldName).append(" NOT IN ").append("(");
                for (int i = 0; i < remainder; i++) {
                    if (i != 0) {
                        sInSQL.append(",");
                    }
                    sInSQL.append("?");
                    sqlParameter.addParam(values.get(idIndex));
                    idIndex++;
                }
                sInSQL.append(")");
            }
            sInSQL.append(")");
        }

        return SqlAndParameter.create(sInSQL.toString(), sqlParameter);
    }

    /**
     * 设置sql语句中的Parameter。<br>
     * 如 select * from test where id = ? 中的？，就是通过给PreparedStatement赋值来完成的，这样会防止sql注入。
     *
     * @param pst      PreparedStatement
     * @param sqlParam SQL预编译参数对象
     */
    public static void setSQLParameter(PreparedStatement pst, SqlParameter sqlParam) throws DaoException {
        // A null or empty parameter list binds nothing and leaves the statement as it was
        // prepared.
        if (sqlParam == null || sqlParam.isEmpty()) {
            return;
        }
        try {
            // i walks the zero-based parameter list while j is the one-based JDBC parameter index;
            // both advance together, so j is always i + 1.
            int i = 0, j = 1;

            while (i < sqlParam.size()) {
                Object ovalue = sqlParam.get(i);
                // NullParamType is tested first, so an explicit null carries its own SQL type into
                // setNull; a raw null element matches no branch, and nulls are expected to come as
                // NullParamType.
                if (ovalue instanceof NullParamType) {
                    pst.setNull(j, ((NullParamType) ovalue).getType());
                } else if (ovalue instanceof String) {
                    pst.setString(j, getValueString(ovalue));
                } else if (ovalue instanceof Integer) {
                    pst.setInt(j, getValueInteger(ovalue));
                } else if (ovalue instanceof BPBoolean) {
                    // The BP wrapper types are bound through their getValue result, as a string
                    // or, for BPDouble, as a BigDecimal; when the conversion helper yields null,
                    // SQL NULL is bound through the same setter.
                    pst.setString(j, getValueBPBoolean(ovalue) == null ? null : getValueBPBoolean(ovalue).getValue());
                } else if (ovalue instanceof BPDate) {
                    pst.setString(j, getValueBPDate(ovalue) == null ? null : getValueBPDate(ovalue).getValue());
                } else if (ovalue instanceof BPDateTime) {
                    pst.setString(j, getValueBPDateTime(ovalue) == null ? null : getValueBPDateTime(ovalue).getValue());
                } else if (ovalue instanceof BPTime) {
                    pst.setString(j, getValueBPTime(ovalue) == null ? null : getValueBPTime(ovalue).getValue());
                } else if (ovalue instanceof BPDouble) {
                    pst.setBigDecimal(j, getValueBPDouble(ovalue) == null ? null : getValueBPDouble(ovalue).getValue());
                } else if (ovalue instanceof ClobParamType) {
                    pst.setClob(j, ((ClobParamType) ovalue).getReader());
                } else if (ovalue instanceof BlobParamType) {
                    pst.setBlob(j, ((BlobParamType) ovalue).getInputStream());
                } else if (ovalue instanceof Boolean) {
                    pst.setBoolean(j, getValueBoolean(ovalue));
                } else if (ovalue instanceof Long) {
                    pst.setLong(j, getValueLong(ovalue));
                } else if (ovalue instanceof java.math.BigInteger) {
                    // BigInteger is bound through setLong after getValueLong converts it, not
                    // through setBigDecimal.
                    pst.setLong(j, getValueLong(ovalue));
                } else if (ovalue instanceof Float) {
                    pst.setFloat(j, getValueFloat(ovalue));
                } else if (ovalue instanceof Double) {
                    pst.setDouble(j, getValueDouble(ovalue));
                } else if (ovalue instanceof java.math.BigDecimal) {
                    pst.setBigDecimal(j, getValueBigDecimal(ovalue));
                } else if (ovalue instanceof java.sql.Date) {
                    // java.sql.Date, Time and Timestamp each have their own setter; a plain
                    // java.util.Date matches none of these branches and reaches the
                    // unsupported-type error below.
                    pst.setDate(j, getValueSqlDate(ovalue));
                } else if (ovalue instanceof Time) {
                    pst.setTime(j, (Time) ovalue);
                } else if (ovalue instanceof java.sql.Timestamp) {
                    pst.setTimestamp(j, (java.sql.Timestamp) ovalue);
                } else if (ovalue instanceof Character) {
                    pst.setString(j, getValueString(ovalue));
                } else {
                    // IllegalArgumentException is unchecked, so it passes the SQLException handler
                    // below and reaches the caller unwrapped rather than as a DaoException.
                    throw new IllegalArgumentException("不支持的参数类型：" + ovalue.getClass() + "，值：" + ovalue);
                }
                i++;
                j++;
            }
        } catch (SQLException e) {
            // Only SQLException from the JDBC setters is wrapped, with its text appended to the
            // DAO exception message.
            BaseDao.throwDAOException("setSQLParameter Error: " + e);
        }
    }

    /**
     * 传入的值是否是boolean类型，即Y、N、true、false
     *
     * @param o 要判断的值
     * @return true表示是boolean类型，false表示不是boolean类型
     */
    public static boolean isBooleanType(Object o) {
        // null becomes an empty string and so is reported as not boolean; matching ignores case,
        // so "y", "TRUE" and "False" all count, while surrounding spaces do not.
        String s = o == null ? "" : o.toString();

        if (!"Y".equalsIgnoreCase(s)
                && !"true".equalsIgnoreCase(s)
                && !"N".equalsIgnoreCase(s)
                && !"false".equalsIgnoreCase(s)) {
            return false;
        }

        return true;
    }

    /**
     * Renders values as a comma-separated list of SQL literals for inlining into an INSERT, e.g.
     * {"O'Neil", 5, null} becomes 'O''Neil',5,null.
     */
    private static String genValueSqlFragment(Object[] values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            Object fieldValue = values[i];
            if (i > 0) {
                sb.append(",");
            }
            if (fieldValue == null) {
                sb.append("null");
            } else {
                // 处理日期类型
                if (fieldValue instanceof java.util.Date && !(fieldValue instanceof Time)) {
                    fieldValue = new BPDateTime((java.util.Date) fieldValue);
                }

                // 判断字段值是否是String类型
                Class cls = fieldValue.getClass();
                // The test is on the exact class, not instanceof, so subclasses of these types are
                // appended unquoted through toString; quoted values have each single quote
                // doubled.
                if (cls == String.class
                        || cls == BPBoolean.class
                        || cls == BPDate.class
                        || cls == BPDateTime.class
                        || cls == BPTime.class
                        || cls == Time.class) {
                    fieldValue = fieldValue.toString().replace("'", "''");
                    sb.append("'").append(fieldValue).append("'");
                } else {
                    sb.append(fieldValue);
                }
            }
        }

        return sb.toString();
    }

    /**
     * With includeData the map values are inlined as literals; otherwise one ? is written per
     * column and the caller binds the values in the map's key iteration order.
     */
    public static String buildInsertSQL(Map obj, String tableName, boolean includeData) {
        return buildSql(obj, tableName, DMLType.INSERT, includeData);
    }

    private static String buildSql(Map obj, String tableName, DMLType dmlType, boolean includeData) {
        StringBuffer sql = new StringBuffer();
        // Column order comes from the map's key iteration order, and the values array is filled
        // from the same keys in the same order, so columns and values line up.
        String[] columns = (String[]) obj.keySet().toArray(new String[0]);
        // SELECT and DELETE ignore includeData and add no WHERE clause; UPDATE is refused with
        // UnsupportedOperationException.
        if (dmlType == DMLType.SELECT) {
            sql.append("SELECT ").append(getStringFromArrays(columns)).append(" FROM ").append(tableName);
        } else if (dmlType == DMLType.INSERT) {
            sql.append("INSERT INTO ");
            sql.append(tableName);
            sql.append("(");
            sql.append(getStringFromArrays(columns));
            sql.append(") VALUES(");
            if (includeData) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = obj.get(columns[i]);
                }
                sql.append(genValueSqlFragment(values));
            } else {
                // The number of placeholders equals the number of map keys, so the caller must
                // bind exactly that many values.
                sql.append(SQLUtil.getStrSQLPlaceholder(columns.length));
            }
            sql.append(")");
        } else if (dmlType == DMLType.DELETE) {
            sql.append("DELETE FROM ").append(tableName);

        } else if (dmlType == DMLType.UPDATE) {
            throw new java.lang.UnsupportedOperationException("暂未实现");
        }
        return sql.toString();
    }

    /**
     * 获取分页SQL。<br>
     *
     * @param dbtype    数据库类型。如 mysql等
     * @param sql       原始sql
     * @param pageIndex 页索引
     * @param pageSize  一页大小
     */
    public static String getPagingSQL(String dbtype, String sql, long pageIndex, long pageSize) throws DaoException {
        // The type is checked before any offsets are built; pageIndex counts from 1, so page 3 of
        // size 20 gives startIdx 40 and endIdx 60, i.e. rows 41 to 60.
        Assert.notNullDbType(dbtype);

        // 生成新的分页SQL
        // 开始位置索引号
        long startIdx = (pageIndex - 1) * pageSize;
        // 结束位置索引号
        long endIdx = startIdx + pageSize;
        String newSQL = "";
        if ("oracle".equalsIgnoreCase(dbtype)) {
            // The inner query caps rows at endIdx and exposes ROWNUM as PAGE_ROWNO_ so that the
            // outer query can drop the first startIdx rows; the result carries PAGE_ROWNO_ as an
            // extra column.
            newSQL = "SELECT * FROM (SELECT A.*,ROWNUM AS PAGE_ROWNO_ FROM (" + sql + ") A WHERE ROWNUM <= " + endIdx + ") TOP_TABLE_ WHERE TOP_TABLE_.PAGE_ROWNO_ > " + startIdx;
        } else if ("mysql".equalsIgnoreCase(dbtype)) {
            // LIMIT goes on the query itself: both servers drop the ORDER BY of a derived table.
            newSQL = sql + " LIMIT " + startIdx + "," + pageSize;
        } else if ("sqlserver".equalsIgnoreCase(dbtype)) {
            // ROW_NUMBER starts at 1, so the range is startIdx + 1 to endIdx inclusive; page 3 of
            // size 20 gives BETWEEN 41 AND 60. ORDER BY (SELECT 0) numbers rows in whatever order
            // the inner query yields them.
            newSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY (SELECT 0)) AS PAGE_ROWNO_, * FROM (" + sql + ") A) B WHERE B.PAGE_ROWNO_ BETWEEN " + (startIdx + 1) + " AND " + endIdx;
        } else if ("sqlite".equalsIgnoreCase(dbtype)) {
            // This form takes the row count first and then the OFFSET, wrapping the caller's query
            // as an unaliased subquery.
            newSQL = "SELECT * FROM (" + sql + ") LIMIT " + pageSize + " OFFSET " + startIdx;
        } else if ("hsql".equalsIgnoreCase(dbtype)) {
            // This form puts the offset and then the count directly after SELECT, ahead of the
            // select list.
            newSQL = "SELECT LIMIT " + startIdx + " " + pageSize + " * FROM (" + sql + ") t";
        } else if ("db2".equalsIgnoreCase(dbtype)) {
            // 使用窗口函数实现DB2的分页
            newSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY (SELECT 0)) AS PAGE_ROWNO_, t.* FROM (" + sql + ") t) p WHERE p.PAGE_ROWNO_ BETWEEN " + (startIdx + 1) + " AND " + endIdx;
        } else if ("postgresql".equalsIgnoreCase(dbtype)) {
            // 使用LIMIT和OFFSET实现PostgreSQL的分页
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + pageSize + " OFFSET " + startIdx;
        } else if ("mariadb".equalsIgnoreCase(dbtype)) {
            // 使用LIMIT实现MariaDB的分页
            newSQL = sql + " LIMIT " + startIdx + "," + pageSize;
        } else if ("h2".equalsIgnoreCase(dbtype)) {
            // 使用LIMIT和OFFSET实现H2的分页
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + pageSize + " OFFSET " + startIdx;
        } else if ("oceanbase".equalsIgnoreCase(dbtype)) {
            // 使用LIMIT实现OceanBase的分页
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + startIdx + "," + pageSize;

        } else if ("tidb".equalsIgnoreCase(dbtype)) {
            // 使用LIMIT实现TiDB的分页
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + startIdx + "," + pageSize;
        } else if ("informix".equalsIgnoreCase(dbtype)) {
            // 使用SKIP和FIRST实现Informix的分页
            newSQL = "SELECT SKIP " + startIdx + " FIRST " + pageSize + " * FROM (" + sql + ")";
        } else if ("firebird".equalsIgnoreCase(dbtype)) {
            // 使用ROW_NUMBER()窗口函数实现Firebird的分页
            newSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY (SELECT 0)) AS PAGE_ROWNO_, t.* FROM (" + sql + ") t) p WHERE p.PAGE_ROWNO_ BETWEEN " + (startIdx + 1) + " AND " + endIdx;
        } else if ("sybase".equalsIgnoreCase(dbtype)) {
            // 使用ROW_NUMBER()窗口函数实现Sybase的分页
            newSQL = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY (SELECT 0)) AS PAGE_ROWNO_, t.* FROM (" + sql + ") t) p WHERE p.PAGE_ROWNO_ BETWEEN " + (startIdx + 1) + " AND " + endIdx;
        } else if ("dm".equalsIgnoreCase(dbtype) || "dameng".equalsIgnoreCase(dbtype)) { // 达梦数据库
            // The dm and dameng names reuse the ROWNUM form of the Oracle branch unchanged,
            // including the extra PAGE_ROWNO_ column.
            newSQL = "SELECT * FROM (SELECT A.*,ROWNUM AS PAGE_ROWNO_ FROM (" + sql + ") A WHERE ROWNUM <= " + endIdx + ") TOP_TABLE_ WHERE TOP_TABLE_.PAGE_ROWNO_ > " + startIdx;
        } else if ("kingbase".equalsIgnoreCase(dbtype) || "kingbasees".equalsIgnoreCase(dbtype)) { // 人大金仓数据库
            // The kingbase, gaussdb and oscar branches, with their alternate names, all use the
            // same LIMIT count OFFSET start wrapper as the postgresql branch.
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + pageSize + " OFFSET " + startIdx;
        } else if ("gaussdb".equalsIgnoreCase(dbtype) || "opengauss".equalsIgnoreCase(dbtype)) { // 高斯数据库
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + pageSize + " OFFSET " + startIdx;
        } else if ("oscar".equalsIgnoreCase(dbtype) || "shentong".equalsIgnoreCase(dbtype)) { // 神通数据库
            newSQL = "SELECT * FROM (" + sql + ") t LIMIT " + pageSize + " OFFSET " + startIdx;
        } else {
            // Any other type name is reported through throwDAOException; names are matched
            // ignoring case, so "MySQL" and "mysql" pick the same branch.
            BaseDao.throwDAOException("不支持的数据库类型：" + dbtype + "，目前只支持oracle,mysql,sqlserver,sqlite,postgresql,mariadb,h2,hsql,db2,informix,firebird,sybase,oceanbase,tidb,dm,kingbase,gaussdb,oscar");
        }

        return newSQL;
    }
    
    /**
     * 获得逻辑删除的SQL条件。
     * @param eoClass 实体对象类类型
     * @param fieldConvertStrategy 属性名和数据库列名映射策略
     * @return 逻辑删除的SQL条件，未启用逻辑删除时返回null
     */
    public static <T extends BaseEO> SqlAndParameter getLogicDelSqlWhere(Class<T> eoClass, FieldConvertStrategy fieldConvertStrategy) throws DaoException {
    	// 检测实体对象的数据库信息是否为空
    	BaseEOChecker.checkEOBdInfoExcludeIdField(eoClass);
    	
    	// 获取逻辑删除注解
    	EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(
    			eoClass ,EnableLogicDelete.class);
    	// An annotation that is present but has enable() false counts as disabled, and the method
    	// then returns null, so callers must skip the condition in that case.
    	boolean enableLogicDel = enableLogicDelete!=null && enableLogicDelete.enable();    			
    	if(!enableLogicDel){ return null; }
    	
    	LogicDeleteValueSetting logicDeleteValueSetting=null;
    	java.lang.reflect.Field logicField=null; 
    	
    	//构造逻辑删除setting     			
    	logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
    	
    	//获取逻辑删除字段属性
    	logicField = BeanReflectUtil.getFieldByAnnotation(eoClass, EnableLogicDelete.class);
    	
    	// The column name comes from the annotated field's name converted by the strategy, and the
    	// bound value is the setting's returnInitValue, so the condition keeps rows whose flag
    	// still holds that initial value.
    	return SqlAndParameter.create(
    			fieldConvertStrategy.convertToTableField(logicField.getName()) + " = ?",
    			SqlParameter.create(logicDeleteValueSetting.returnInitValue()));
    }
    
	/**
     * 用反斜杠转义sql语句中的特殊字符（制表符、换行符、回车符、双引号、单引号、反斜杠）。
     * 
     * @param sqlContent 需要转义的sql语句
     * @return 转义后的sql语句
     */
    public static String escapeSql(String sqlContent) {
        // Input that PubUtil.isEmpty judges empty is returned exactly as given, with no copying.
        if (PubUtil.isEmpty(sqlContent)) {
            return sqlContent;
        }
        
        StringBuilder escaped = new StringBuilder();
        // Each of the six listed characters becomes a backslash pair, e.g. O'Brien becomes
        // O\'Brien and a tab becomes backslash followed by t; every other character passes through
        // unchanged.
        for (char c : sqlContent.toCharArray()) {
            switch (c) {
                case '\t':  
                    escaped.append("\\t");  
                    break;  
                case '\n':  
                    escaped.append("\\n");  
                    break;  
                case '\r':  
                    escaped.append("\\r");  
                    break; 
                case '"':
                    escaped.append("\\\"");
                    break;
                case '\'':
                    escaped.append("\\'");
                    break;
                case '\\':
                    escaped.append("\\\\");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    /**
     * 在{@link #escapeSql(String)}的基础上，用反斜杠转义LIKE中的通配符%和_。
     * 
     * @param sqlContent like的变量
     * @return 转义后的字符串
     */
    public static String decodeSpecialCharsWhenLikeUseBackslash(String sqlContent) {
    	// escapeSql runs first, so the backslashes added here for % and _ are not doubled again;
    	// for example, 50%_a becomes 50\%\_a.
    	String afterDecode = escapeSql(sqlContent);
    	afterDecode = afterDecode.replace("%", "\\%");
    	afterDecode = afterDecode.replace("_", "\\_");
    	return afterDecode;
    }
    
    /**
     * 根据查询条件集合生成SQL WHERE子句。<br>
     * 每个查询条件包含字段名、操作符、值等信息，支持多种SQL操作符如等于、大于、模糊查询等。<br>
     * @param conditions 查询条件集合，包含查询字段、操作符和值等信息
     * @return SQL WHERE子句，不需要前面的AND或者WHERE；条件集合为空时返回null <br>
     * @throws DaoException 当缺少字段或操作符无效时抛出异常<br>
     */
    public static SqlAndParameter getSQLWhereByQueryConditions(List<QueryCondition> conditions) throws DaoException {
        // Null or empty input returns null rather than an empty fragment, so callers must check
        // the result before appending it.
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }

        StringBuilder sqlWhere = new StringBuilder();
        SqlParameter sqlParameter = new SqlParameter();

        boolean isFirst = true;

        for (int i = 0; i < conditions.size(); i++) {
            QueryCondition condition = conditions.get(i);
            String fieldName = condition.getFieldName();
            String operator = condition.getOperator();
            Object value = condition.getValue();

            // 检查字段名、操作符、值的合法性
            if ((PubUtil.isNotEmpty(operator) || PubUtil.isNotEmpty(value)) && PubUtil.isEmpty(fieldName)) {
                throw new DaoException("此条查询条件有操作符号或筛选值，但是没有提供字段名，请提供！" + condition);
            }
            // is_null is the only operator that may come with an empty value, since it binds no
            // parameter.
            if (PubUtil.isNotEmpty(operator) && PubUtil.isEmpty(value) && !"is_null".equals(operator)) {
                throw new DaoException("字段【" + fieldName + "】查询条件有操作符号，但是没有提供筛选值，请提供！" + condition);
            }
            if (PubUtil.isNotEmpty(value) && PubUtil.isEmpty(operator)) {
                throw new DaoException("字段【" + fieldName + "】查询条件有筛选值，但是没有提供操作符号，请提供！" + condition);
            }
            // Field names, the and/or word and brackets are written into the SQL text itself, so
            // they are pattern-checked here, while values only ever travel as bound parameters.
            checkConditionSqlParts(condition);

            // 只有右括号的条件，仅追加右括号
            if (PubUtil.isEmpty(operator) && PubUtil.isEmpty(condition.getLeftBracket()) && PubUtil.isNotEmpty(condition.getRightBracket())) {
                sqlWhere.append(condition.getRightBracket());
                continue;
            }

            // 处理 and/or
            if (i > 0 && !isFirst && !PubUtil.isEmpty(condition.getAndOr())) {
                sqlWhere.append(" ").append(condition.getAndOr()).append(" ");
            }
            isFirst = false;

            // 左括号处理
            if (!PubUtil.isEmpty(condition.getLeftBracket())) {
                sqlWhere.append(condition.getLeftBracket());
            }

            // 根据操作符生成 SQL 子句
            switch (operator) {
                case "=":
                case "<>":
                case ">":
                case ">=":
                case "<":
                case "<=":
                    sqlWhere.append(condition.getFieldName()).append(" ").append(operator).append(" ?");
                    sqlParameter.addParam(value);
                    break;
                case "is_null":
                    sqlWhere.append(condition.getFieldName()).append(" is null");
                    break;
                case "between":
                    sqlWhere.append(condition.getFieldName()).append(" between ? and ?");
                    // between uses only the first two elements of an array, a List, or a
                    // comma-split String; extra elements are ignored. For example, "1,10" binds
                    // the strings "1" and "10".
                    if (PubUtil.isArray(value)) {
                        Object[] vals = (Object[]) value;
                        sqlParameter.addParam(vals[0]);
                        sqlParameter.addParam(vals[1]);
                    } else if (value instanceof List) {
                        List vals = (List) value;
                        sqlParameter.addParam(vals.get(0));
                        sqlParameter.addParam(vals.get(1));
                    } else if (value instanceof String) {
                        String[] vals = ((String) value).split(",");
                        sqlParameter.addParam(vals[0]);
                        sqlParameter.addParam(vals[1]);
                    } else {
                        throw new DaoException("查询条件字段[" + condition.getFieldName() + "]值[" + value + "]不合法！必须是 Array,List,String 其中之一");
                    }
                    break;
                case "not_between":
                    sqlWhere.append(condition.getFieldName()).append(" not between ? and ?");
                    if (PubUtil.isArray(value)) {
                        Object[] vals = (Object[]) value;
                        sqlParameter.addParam(vals[0]);
                        sqlParameter.addParam(vals[1]);
                    } else if (value instanceof List) {
                        List vals = (List) value;
                        sqlParameter.addParam(vals.get(0));
                        sqlParameter.addParam(vals.get(1));
                    } else if (value instanceof String) {
                        String[] vals = ((String) value).split(",");
                        sqlParameter.addParam(vals[0]);
                        sqlParameter.addParam(vals[1]);
                    } else {
                        throw new DaoException("查询条件字段[" + condition.getFieldName() + "]值[" + value + "]不合法！必须是 Array,List,String 其中之一");
                    }
                    break;
                case "in":
                    SqlAndParameter sap;
                    if (PubUtil.isArray(value)) {
                        // in delegates to getInSQLWhere with the flag false; a String is split on
                        // commas with no trimming, so "a, b" binds "a" and " b".
                        sap = SQLUtil.getInSQLWhere(condition.getFieldName(), (Object[]) condition.getValue(), false);
                    } else if (value instanceof List) {
                        sap = SQLUtil.getInSQLWhere(condition.getFieldName(), (List) condition.getValue(), false);
                    } else if (value instanceof String) {// 逗号分隔的多个值
                        sap = SQLUtil.getInSQLWhere(condition.getFieldName(), ((String) condition.getValue()).split(","), false);
                    } else {
                        throw new DaoException("查询条件字段[" + condition.getFieldName() + "]值[" + value + "]不合法！必须是 Array,List,String 其中之一");
                    }
                    sqlWhere.append(sap.getSql());
                    // The nested fragment's parameters are added after its SQL is appended,
                    // keeping placeholder and parameter order aligned with the text written so
                    // far.
                    sqlParameter.addParam(sap.getSqlParameter());
                    break;
                case "not_in":
                    // not_in reuses the sap variable declared in the in case, since all cases of
                    // the switch share one scope.
                    if (PubUtil.isArray(value)) {
                        sap = SQLUtil.getNotInSQLWhere(condition.getFieldName(), (Object[]) condition.getValue(), false);
                    } else if (value instanceof List) {
                        sap = SQLUtil.getNotInSQLWhere(condition.getFieldName(), (List) condition.getValue(), false);
                    } else if (value instanceof String) {// 逗号分隔的多个值
                        sap = SQLUtil.getNotInSQLWhere(condition.getFieldName(), ((String) condition.getValue()).split(","), false);
                    } else {
                        throw new DaoException("查询条件字段[" + condition.getFieldName() + "]值[" + value + "]不合法！必须是 Array,List,String 其中之一");
                    }
                    sqlWhere.append(sap.getSql());
                    sqlParameter.addParam(sap.getSqlParameter());
                    break;
                case "like":
                    // 模糊查询的值以参数绑定，不拼接到SQL中
                    sqlWhere.append(condition.getFieldName()).append(" like ?");
                    // like wraps the value in % on both sides, like_left adds % only in front, and
                    // like_right adds it only at the end; any % or _ already inside the value
                    // stays a wildcard, because no escaping is applied here.
                    sqlParameter.addParam("%" + value.toString() + "%");
                    break;
                case "not_like":
                    sqlWhere.append(condition.getFieldName()).append(" not like ?");
                    sqlParameter.addParam("%" + value.toString() + "%");
                    break;
                case "like_left":
                    sqlWhere.append(condition.getFieldName()).append(" like ?");
                    sqlParameter.addParam("%" + value.toString());
                    break;
                case "like_right":
                    sqlWhere.append(condition.getFieldName()).append(" like ?");
                    sqlParameter.addParam(value.toString() + "%");
                    break;
                default:
                    throw new DaoException("不支持的操作符号：" + operator);
            }

            // 右括号处理
            if (!PubUtil.isEmpty(condition.getRightBracket())) {
                sqlWhere.append(condition.getRightBracket());
            }
        }

        return SqlAndParameter.create(sqlWhere.toString(), sqlParameter);
    }

    /**
     * A field name is one or more dot-separated identifiers made of letters, digits, _ and $, each
     * starting with a letter or _, e.g. t.user_name; spaces, quotes and operators fail the check.
     */
    private static final Pattern CONDITION_FIELD_PATTERN = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)*");
    /**
     * Brackets may contain only whitespace and parentheses of the matching kind, e.g. " ((" for
     * the left and ") )" for the right.
     */
    private static final Pattern LEFT_BRACKET_PATTERN = Pattern.compile("[\\s(]*");
    private static final Pattern RIGHT_BRACKET_PATTERN = Pattern.compile("[\\s)]*");

    /**
     * 检查查询条件中直接写入SQL的字段名、and/or连接符和括号是否合法
     */
    private static void checkConditionSqlParts(QueryCondition condition) throws DaoException {
        String fieldName = condition.getFieldName();
        if (PubUtil.isNotEmpty(fieldName) && !CONDITION_FIELD_PATTERN.matcher(fieldName).matches()) {
            throw new DaoException("查询条件字段名不合法！" + condition);
        }
        String andOr = condition.getAndOr();
        // and/or is compared after trimming and ignoring case, but getSQLWhereByQueryConditions
        // writes the untrimmed original text.
        if (PubUtil.isNotEmpty(andOr) && !"and".equalsIgnoreCase(andOr.trim()) && !"or".equalsIgnoreCase(andOr.trim())) {
            throw new DaoException("查询条件连接符不合法，只能是and或or！" + condition);
        }
        String leftBracket = condition.getLeftBracket();
        if (PubUtil.isNotEmpty(leftBracket) && !LEFT_BRACKET_PATTERN.matcher(leftBracket).matches()) {
            throw new DaoException("查询条件左括号不合法！" + condition);
        }
        String rightBracket = condition.getRightBracket();
        if (PubUtil.isNotEmpty(rightBracket) && !RIGHT_BRACKET_PATTERN.matcher(rightBracket).matches()) {
            throw new DaoException("查询条件右括号不合法！" + condition);
        }
    }

    /**
     * 获取更新语句的WHERE子句，启用逻辑删除时附加逻辑删除字段条件。
     *
     * @param eoClass          实体对象类类型
     * @param sqlUpdateWrapper 更新条件包装对象，可以为空
     * @param fieldConvertStrategy 属性名和数据库列名映射策略
     * @return WHERE子句及参数
     */
    public static <T extends BaseEO> SqlAndParameter getUpdateSQLWhere(Class<T> eoClass, SqlUpdateWrapper sqlUpdateWrapper,
                                                                       FieldConvertStrategy fieldConvertStrategy) throws DaoException {
        // The result is the wrapper's where text in parentheses, followed by AND flag = ? when
        // logical delete is on; with no where text it is just the flag condition, and with neither
        // it is an empty string.
        BaseEOChecker.checkEOBdInfoExcludeIdField(eoClass);
        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(eoClass, EnableLogicDelete.class);
        boolean enableLogicDel = enableLogicDelete != null && enableLogicDelete.enable();
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        Field logicField = null;
        SqlParameter sqlParam = null;
        if (sqlUpdateWrapper != null) {
            // A copy, so that building again does not add the flag value to the stored parameters.
            sqlParam = SqlParameter.create(sqlUpdateWrapper.getWhereSqlParameter());
        }
        if (enableLogicDel) {
            logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
            logicField = BeanReflectUtil.getFieldByAnnotation(eoClass, EnableLogicDelete.class);
            // A parameter list is created here only because the flag value must be added; with no
            // wrapper and no logical delete the parameters stay null.
            if (sqlParam == null) {
                sqlParam = new SqlParameter();
            }
        }
        String sqlWhere = "";
        if (sqlUpdateWrapper != null) {
            if (PubUtil.isNotEmpty(sqlUpdateWrapper.getWhere())) {
                // Parentheses keep an OR in the caller's text from binding looser than the
                // appended AND: a=1 OR b=2 becomes (a=1 OR b=2) AND flag = ?.
                sqlWhere = sqlWhere + "(" + sqlUpdateWrapper.getWhere() + ")";
                if (enableLogicDel) {
                    sqlWhere = sqlWhere + " AND " + fieldConvertStrategy.convertToTableField(logicField.getName()) + " = ?";
                    sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
                }
            } else if (enableLogicDel) {
                sqlWhere = sqlWhere + fieldConvertStrategy.convertToTableField(logicField.getName()) + " = ?";
                sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
            }
        } else if (enableLogicDel) {
            sqlWhere = sqlWhere + fieldConvertStrategy.convertToTableField(logicField.getName()) + " = ?";
            sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
        }
        return SqlAndParameter.create(sqlWhere, sqlParam);
    }

    /**
     * 获取按主键更新的SQL语句。<br>
     *
     * @param baseEO               需要更新的值对象
     * @param updateNotBlankField  只更新非空字段
     * @param dbJavaFields         实体无表字段信息时使用的字段列表
     * @param fieldConvertStrategy 属性名和数据库列名映射策略
     * @param dbType               数据库类型，可以为空，为空则字段不加引号
     * @return UPDATE语句及参数
     */
    public static SqlAndParameter getUpdateSQLWhere(BaseEO baseEO, boolean updateNotBlankField,
                                               List<String> dbJavaFields, FieldConvertStrategy fieldConvertStrategy, String dbType) {
        // 检测实体对象主键
        BaseEOChecker.checkPKExists(baseEO);

        // Despite its name, this overload returns a complete UPDATE ... SET ... WHERE id = ?
        // statement for one entity, with SET values first and the key last.
        SqlParameter param = new SqlParameter();

        // 数据库列
        List<String> fields = EOUtil.getTableFieldNames(baseEO.getClass(), fieldConvertStrategy);

        // When the class yields no table field names, the caller's dbJavaFields list is used
        // directly, and the remove below then alters that same list.
        if (PubUtil.isEmpty(fields)) {
            fields = dbJavaFields;
        }
        // id字段
        String idField = EOUtil.getTableIdFieldName(baseEO.getClass(), fieldConvertStrategy);
        //SET语句
        StringBuilder strFieldAndBlocks = new StringBuilder();

        //判断是否启用时间戳,如果启用时间戳，则更新时间戳
        EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(baseEO.getClass(), EnableTimestamp.class);
        TimestampValueSetting timestampValueSetting = null;//时间戳设置
        java.lang.reflect.Field timestampField = null;//时间戳字段
        //判断是否启用时间戳
        if (enableTimestamp != null && enableTimestamp.enable()) {
            //构造时间戳设置
            timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
            //获取时间戳字段属性
            timestampField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableTimestamp.class);
        }

        // 逻辑删除字段不参与更新
        java.lang.reflect.Field enableLogicDeleteField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableLogicDelete.class);
        // The logic-delete column is removed by its converted name, so it never appears in SET;
        // remove needs an exact string match.
        if (enableLogicDeleteField != null) {
            fields.remove(fieldConvertStrategy.convertToTableField(enableLogicDeleteField.getName()));
        }

        String jFieldName = null;
        for (String field : fields) {
            // 只更新非空字段时，跳过值为空且不是时间戳字段的列；主键列不更新
            jFieldName = fieldConvertStrategy.convertToBeanField(field);
            // && binds tighter than ||, so the id column is always skipped, while with
            // updateNotBlankField a null attribute is skipped unless its column is the timestamp
            // column; the test uses getAttributeValue alone, not the reflection fallback below.
            if (updateNotBlankField && (timestampField == null || !field.equalsIgnoreCase(fieldConvertStrategy.convertToTableField(timestampField.getName()))) && baseEO.getAttributeValue(jFieldName) == null || field.equals(idField)) {
                continue;
            }

            if (strFieldAndBlocks.length() > 0) {
                strFieldAndBlocks.append(",");
            }

            strFieldAndBlocks.append(SQLUtil.quoteField(field, dbType)).append("=?");

            // 如果启用时间戳，并且当前字段是时间戳字段,则赋值
            if (enableTimestamp != null && enableTimestamp.enable() && field.equalsIgnoreCase(fieldConvertStrategy.convertToTableField(timestampField.getName()))) {
                param.addParam(timestampValueSetting.returnTimestampValue());
            } else {
                Object objValue = baseEO.getAttributeValue(jFieldName);

                // 属性值为空时通过反射获取
                if (objValue == null) {
                    objValue = BeanReflectUtil.getValue(jFieldName, baseEO);
                }
                // 空字符串按null处理
                if ("".equals(objValue)) {
                    objValue = null;
                }
                // null值以VARCHAR类型的空参数传入
                if (objValue == null) {
                    objValue = new NullParamType(Types.VARCHAR);
                }
                param.addParam(objValue);
            }
        }
        // 最后放置WHERE子句中的主键值
        param.addParam(baseEO.getPrimaryKey());

        // With no SET columns the statement is refused with NullPointerException; the key was
        // already added, but the parameters are discarded with the exception.
        if (strFieldAndBlocks.length() == 0) {
            throw new NullPointerException("baseEO没有任何可更新的字段数据！");
        }

        return SqlAndParameter.create("UPDATE " + EOUtil.getTableName(baseEO.getClass()) + " SET " + strFieldAndBlocks + " WHERE " + idField + " = ?", param);
    }

    /**
     * 根据WHERE子句获取数据库更新SQL语句，只更新非空字段。<br>
     *
     * @param updateEO       需要更新的值对象
     * @param baseDao        数据访问对象
     * @param updateSqlWhere where子句
     * @return UPDATE语句及参数
     */
    public static SqlAndParameter getUpdateSQL(BaseEO updateEO, BaseDao baseDao, SqlAndParameter updateSqlWhere) throws DaoException {
        // Builds an UPDATE whose SET covers only columns with a non-null attribute value, followed
        // by the caller's WHERE fragment and its parameters.
        Class clz = updateEO.getClass();
        SqlParameter params = new SqlParameter();

        FieldConvertStrategy fieldConvertStrategy = baseDao.getFieldConvertStrategy();
        String dbType = baseDao.getDbType();

        // Unlike the key-based variants there is no dbJavaFields fallback and no primary-key
        // check; the id column is still excluded from SET.
        List<String> fields = EOUtil.getTableFieldNames(clz, fieldConvertStrategy);
        // id字段
        String idField = EOUtil.getTableIdFieldName(clz, fieldConvertStrategy);
        //SET语句
        StringBuilder strFieldAndBlocks = new StringBuilder();

        //判断是否启用时间戳,如果启用时间戳，则更新时间戳
        EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(clz, EnableTimestamp.class);
        TimestampValueSetting timestampValueSetting = null;
        Field timestampField = null;
        if (enableTimestamp != null && enableTimestamp.enable()) {
            timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
            timestampField = BeanReflectUtil.getFieldByAnnotation(clz, EnableTimestamp.class);
        }

        // 逻辑删除字段不参与更新
        java.lang.reflect.Field enableLogicDeleteField = BeanReflectUtil.getFieldByAnnotation(clz, EnableLogicDelete.class);
        if (enableLogicDeleteField != null) {
            fields.remove(fieldConvertStrategy.convertToTableField(enableLogicDeleteField.getName()));
        }
        String jFieldName = null;
        for (String field : fields) {
            // 值为空的列和主键列不更新
            jFieldName = fieldConvertStrategy.convertToBeanField(field);
            // A null attribute is skipped here even for the timestamp column, so a generated
            // timestamp is written only when the entity already holds some value for it.
            if (updateEO.getAttributeValue(jFieldName)==null || field.equals(idField) ) {
                continue;
            }

            if (strFieldAndBlocks.length() > 0) {
                strFieldAndBlocks.append(",");
            }

            strFieldAndBlocks.append(SQLUtil.quoteField(field, dbType)).append("=?");

            // 如果启用时间戳，并且当前字段是时间戳字段,则赋值
            if (enableTimestamp != null && enableTimestamp.enable() && field.equalsIgnoreCase(fieldConvertStrategy.convertToTableField(timestampField.getName()))) {
                params.addParam(timestampValueSetting.returnTimestampValue());
            } else {

                // Because the skip test above already requires a non-null attribute, the
                // reflection fallback never fires here; an empty-string attribute is still written
                // as a VARCHAR NULL.
                Object objValue = updateEO.getAttributeValue(jFieldName);

                // 属性值为空时通过反射获取
                if (objValue == null) {
                    objValue = BeanReflectUtil.getValue(jFieldName, updateEO);
                }

                // 空字符串按null处理
                if ("".equals(objValue)) {
                    objValue = null;
                }
                // null值以VARCHAR类型的空参数传入
                if (objValue == null) {
                    objValue = new NullParamType(Types.VARCHAR);
                }
                params.addParam(objValue);
            }
        }

        if (strFieldAndBlocks.length() == 0) {
            throw new NullPointerException("updateEO没有任何可更新的字段数据！");
        }

        // WHERE parameters are added after every SET value, matching the order of placeholders in
        // the final text; the where SQL is inserted as given.
        params.addParam(updateSqlWhere.getSqlParameter());

        return SqlAndParameter.create("UPDATE " + EOUtil.getTableName(clz) + " SET " + strFieldAndBlocks + " WHERE " + updateSqlWhere.getSql(),
                params);
    }

    /**
     * 获取按主键更新的SQL语句。
     *
     * @param baseEO               需要更新的值对象
     * @param updateNotBlankField  只更新非空字段
     * @param dbJavaFields         实体无表字段信息时使用的字段列表
     * @param fieldConvertStrategy 属性名和数据库列名映射策略
     * @param dbType               数据库类型
     * @return UPDATE语句及参数
     */
    public static SqlAndParameter getUpdateSQL(BaseEO baseEO, boolean updateNotBlankField, List<String> dbJavaFields,
                                          FieldConvertStrategy fieldConvertStrategy, String dbType) {
        // Follows the same steps as the BaseEO overload of getUpdateSQLWhere: key check,
        // dbJavaFields fallback, logic-delete column removed, optional generated timestamp, and
        // key bound last.
        BaseEOChecker.checkPKExists(baseEO);

        Class clz = baseEO.getClass();

        SqlParameter param = new SqlParameter();

        List<String> fields = EOUtil.getTableFieldNames(clz, fieldConvertStrategy);
        if (PubUtil.isEmpty(fields)) {
            fields = dbJavaFields;
        }
        // id字段
        String idField = EOUtil.getTableIdFieldName(clz, fieldConvertStrategy);

        //SET语句
        StringBuilder strFieldAndBlocks = new StringBuilder();

        //判断是否启用时间戳,如果启用时间戳，则更新时间戳
        EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(clz, EnableTimestamp.class);
        TimestampValueSetting timestampValueSetting = null;//时间戳设置
        java.lang.reflect.Field timestampField = null;//时间戳字段
        //判断是否启用时间戳
        if (enableTimestamp != null && enableTimestamp.enable()) {
            //构造时间戳设置
            timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
            //获取时间戳字段属性
            timestampField = BeanReflectUtil.getFieldByAnnotation(clz, EnableTimestamp.class);
        }

        // 逻辑删除字段不参与更新
        java.lang.reflect.Field enableLogicDeleteField = BeanReflectUtil.getFieldByAnnotation(clz, EnableLogicDelete.class);
        if (enableLogicDeleteField != null) {
            fields.remove(fieldConvertStrategy.convertToTableField(enableLogicDeleteField.getName()));
        }

        String jFieldName = null;
        for (String field : fields) {
            // 只更新非空字段时，跳过值为空且不是时间戳字段的列；主键列不更新
            jFieldName = fieldConvertStrategy.convertToBeanField(field);
            // As above, the id column is always skipped, and with updateNotBlankField a null
            // attribute is skipped unless it is the timestamp column.
            if (updateNotBlankField && (timestampField == null || !field.equalsIgnoreCase(fieldConvertStrategy.convertToTableField(timestampField.getName()))) && baseEO.getAttributeValue(jFieldName) == null
                    ||
                    field.equals(idField)) {
                continue;
            }

            if (strFieldAndBlocks.length() > 0) {
                strFieldAndBlocks.append(",");
            }

            strFieldAndBlocks.append(SQLUtil.quoteField(field, dbType)).append("=?");

            // 如果启用时间戳，并且当前字段是时间戳字段,则赋值
            if (enableTimestamp != null && enableTimestamp.enable() && field.equalsIgnoreCase(fieldConvertStrategy.convertToTableField(timestampField.getName()))) {
                param.addParam(timestampValueSetting.returnTimestampValue());
            } else {
                Object objValue = baseEO.getAttributeValue(jFieldName);

                // 属性值为空时通过反射获取
                if (objValue == null) {
                    objValue = BeanReflectUtil.getValue(jFieldName, baseEO);
                }
                // 空字符串按null处理
                if ("".equals(objValue)) {
                    objValue = null;
                }
                // null值以VARCHAR类型的空参数传入
                if (objValue == null) {
                    objValue = new NullParamType(Types.VARCHAR);
                }
                param.addParam(objValue);
            }
        }
        // 最后放置WHERE子句中的主键值
        param.addParam(baseEO.getPrimaryKey());

        if (strFieldAndBlocks.length() == 0) {
            throw new NullPointerException("baseEO没有任何可更新的字段数据！");
        }

        // idField is written unquoted, while SET columns went through quoteField with dbType.
        return SqlAndParameter.create("UPDATE " + EOUtil.getTableName(clz) + " SET " + strFieldAndBlocks + " WHERE " + idField + " = ?", param);
    }


    /**
     * 根据数据表名{@code tableName}获取该表下的所有数据库字段
     *
     * @param tableName 数据库数据表名称
     * @return 字段集合
     */
    public static List<String> getDbFieldsByTable(String tableName, BaseDao baseDAO) throws DaoException {
        // WHERE 1 = 2 returns no rows, so only the result-set metadata is read; the table name is
        // concatenated into the SQL text as given.
        String sql = "SELECT * FROM " + tableName + " WHERE 1 = 2";

        JdbcManager jdbcManager = baseDAO.getJdbcManager();
        JdbcSession session = jdbcManager.getJdbcSession();

        List<String> columnNames = new ArrayList<String>();
        Statement pst = null;
        ResultSet rs = null;
        try {
            JdbcSession.ResultSetAndPreparedStatement dbObj = session.executeQueryRs(sql);
            rs = dbObj.getRs();
            pst = dbObj.getPst();

            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            // JDBC metadata columns are numbered from 1, so index i reads column i + 1; names are
            // kept in result order.
            for (int i = 0; i < columnCount; i++) {
                columnNames.add(rsMetaData.getColumnName(i + 1));
            }
        } catch (SQLException e) {
            BaseDao.throwDAOException(e);
        } finally {
            // The result set is closed before its statement, and the JDBC manager is released
            // after both; a close failure is reported through throwDAOException inside finally.
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    BaseDao.throwDAOException(e);
                }
            }
            if (pst != null) {
                try {
                    pst.close();
                    pst = null;
                } catch (SQLException e) {
                    BaseDao.throwDAOException(e);
                }
            }
            // A shared manager (Tx, share()) keeps its connection for the statements that follow.
            baseDAO.release(jdbcManager);
            session = null;
        }

        return columnNames;
    }

    /**
     * 根据数据表{@code tableName}和实体名获取实体的属性列表
     *
     * @param tableName 数据表名称
     * @param javaClass 实体名称
     * @return Java属性集合
     */
    public static List<String> getJavaFields(String tableName, Class javaClass, BaseDao baseDAO) throws DaoException {
        // Runs one metadata query through getDbFieldsByTable, then maps each column to a property
        // name, keeping column order.
        List<String> dbFields = SQLUtil.getDbFieldsByTable(tableName, baseDAO);
        List<String> javaFields = new ArrayList<String>();

        FieldConvertStrategy fieldConvertStrategy = baseDAO.getFieldConvertStrategy();
        for (String dbField : dbFields) {
            // 根据数据库字段名在实体类中查找对应字段，找不到时使用数据库字段名
            String javaField = BeanReflectUtil.getFieldByUpperField(javaClass, dbField);
            // The name found on the class, or the column name itself when none is found, is what
            // convertToBeanField then turns into the property name.
            if (javaField == null) {
                javaField = dbField;
            }

            // 转换为实体属性名
            javaField = fieldConvertStrategy.convertToBeanField(javaField);

            javaFields.add(javaField);
        }

        return javaFields;
    }

    /**
     * 从数据库重新读取并刷新实体对象的时间戳和逻辑删除字段的值
     *
     * @param baseEO 需要处理的实体对象
     * @param pk   实体对象的ID
     */
    public static BaseEO refreshTsDR(BaseEO baseEO, Serializable pk, BaseDao baseDAO) throws DaoException {

        // The entity is returned in every case; it changes only when logical delete or timestamp
        // is enabled.
        Class clz = baseEO.getClass();
        //判断是否启用逻辑删除
        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(clz, EnableLogicDelete.class);
        boolean enableLogicDel = enableLogicDelete != null && enableLogicDelete.enable();
        //逻辑删除字段属性
        java.lang.reflect.Field logicField = null;
        if (enableLogicDel) {
            //获取逻辑删除字段属性
            logicField = BeanReflectUtil.getFieldByAnnotation(clz, EnableLogicDelete.class);
        }

        //判断是否启用时间戳
        EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(clz, EnableTimestamp.class);
        //获取时间戳字段属性
        java.lang.reflect.Field timestampField = BeanReflectUtil.getFieldByAnnotation(clz, EnableTimestamp.class);

        //如果逻辑删除或者时间戳启用则进行执行
        if ((enableLogicDelete != null && enableLogicDelete.enable()) || (enableTimestamp != null && enableTimestamp.enable())) {
            // The given key is stored on the entity before the lookup, so the entity carries it
            // even when the query finds no row.
            baseEO.setPrimaryKey(pk);
            String tableName = EOUtil.getTableName(clz);
            String pkFieldName = EOUtil.getTableIdFieldName(clz, baseDAO.getFieldConvertStrategy());
            // The flag column is listed first and the timestamp second, which fixes the result
            // positions read after the query.
            String fieldFragment = "";
            if (enableLogicDel) {
                fieldFragment += baseDAO.getFieldConvertStrategy().convertToTableField(logicField.getName());
            }
            if (enableTimestamp!=null && enableTimestamp.enable()) {
                if (fieldFragment.length() > 0) {
                    fieldFragment += ",";
                }
                fieldFragment += baseDAO.getFieldConvertStrategy().convertToTableField(timestampField.getName());
            }
            // 查询数据库中的当前值
            String sql = "SELECT " + fieldFragment + " FROM " + tableName + " WHERE " + pkFieldName + " = ?";

            // The OneRowProcessor result is read as a List of the column values of the first row.
            List objs = (List) baseDAO.executeQuery(sql, SqlParameter.create(pk), new OneRowProcessor());

            //检测查询得到结果
            if(isEmpty(objs)){
                // An empty result is only printed to stderr; no exception is raised, and the
                // entity keeps its old values apart from the key.
                System.err.println("/**** 异常收集 ** 刷新TS,DR失败 ****\\");
                System.err.println("SQL:" + sql);
                System.err.println("\\************************/");
            }else{
                if (enableLogicDel) {
                    baseEO.setAttributeValue(logicField.getName(), objs.get(0));
                }
                if (enableTimestamp!=null && enableTimestamp.enable()) {
                    // With both columns selected the timestamp is at index 1; with only the
                    // timestamp selected it is at index 0.
                    if (objs.size() > 1) {
                        baseEO.setAttributeValue(timestampField.getName(), objs.get(1));
                    } else {
                        baseEO.setAttributeValue(timestampField.getName(), objs.get(0));
                    }
                }
            }

            return baseEO;
        }

        return baseEO;
    }

    /**
     * 获取实体对象集合的主键id集合。<br>
     *
     * @param vos 实体对象集合
     * @return 主键id集合
     */
    public static <T extends BaseEO> List<Serializable> getBaseVoIds(T ...vos) {
        // Keys are collected in argument order; a null element fails when getPrimaryKey is called
        // on it.
        List<Serializable> ids = new ArrayList<>();
        for (BaseEO vo : vos) {
            ids.add(vo.getPrimaryKey());
        }
        return ids;
    }

    // 下划线转驼峰
    private static Pattern linePattern = Pattern.compile("_(\\w)");
    /**
     * Lower-cases everything first, using Locale.ROOT so the result does not depend on the default
     * locale, then drops each underscore and upper-cases the word character after it, e.g.
     * USER_NAME becomes userName.
     */
    public static String lineToHump(String str) {
        str = str.toLowerCase(Locale.ROOT);
        Matcher matcher = linePattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
        	String w = matcher.group(1);
        	// \w also matches _, so in a__b the match is the pair of underscores and is left as
        	// is; the search resumes after it, and a__b stays unchanged.
        	if("_".equals(w)) continue;
        	matcher.appendReplacement(sb, w.toUpperCase(Locale.ROOT));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
    
    // 驼峰转下划线，大写转小写+下划线
    private static Pattern humpPattern = Pattern.compile("[A-Z]");
    /**
     * Each ASCII capital becomes _ plus its lower case and other characters stay, e.g. userName
     * becomes user_name, and a leading capital gives a leading underscore: Name becomes _name.
     */
    public static String humpToLine(String str) {
        Matcher matcher = humpPattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase(Locale.ROOT));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * 分析出并且返回sql语句所有会被改动的表名(insert,update,delete)
     * @param sql sql语句
     * @return 表名集合
     */
    public static List<String> analyseChangeTables(String sql) {
    	// The SQL is lower-cased first, so every returned table name is lower case as well.
    	sql = sql.toLowerCase(Locale.ROOT);
    	List<String> tables = new ArrayList<>();
    	
    	// Group 1 of each pattern captures an optional database and schema prefix plus the table
    	// name, brackets included, e.g. update [db].[dbo].[t] set yields [db].[dbo].[t].
    	java.util.List<String> patterns = java.util.Arrays.asList(
    			"delete\\s+from\\s+([\\w\\[\\]]*\\.?[\\w\\[\\]]*\\.?\\[?(\\b\\w+)\\]?)",
    			"insert\\s+into\\s+([\\w\\[\\]]*\\.?[\\w\\[\\]]*\\.?\\[?(\\b\\w+)\\]?)",
    			"update\\s+([\\w\\[\\]]*\\.?[\\w\\[\\]]*\\.?\\[?(\\b\\w+)\\]?)\\s+set");
    	
    	for(String pattern:patterns) {
    		// Results are grouped by pattern order, deletes then inserts then updates, not by
    		// where they occur in the SQL.
    		tables.addAll(java.util.Arrays.asList(PubUtil.getMatchers(pattern, sql, 1)));
    	}
    	
		return tables;
    }

	/**
     * 通过 sql 和 参数 还原出来 原始的sql语句
     * @param sql 有 ？的sql
     * @param sqlParameter 参数
     * @return 原始的sql
     */
    public static String getRawSql(String sql, SqlParameter sqlParameter) {
        // With no parameters the SQL is returned as given, even if it contains placeholders.
        if(sqlParameter==null || sqlParameter.isEmpty()) {
        	return sql;
        }
    	
    	StringBuffer newSql = new StringBuffer();
        boolean isInStr = false;//是否进入字符串模式，在字符串里的?号不算
        int paramIndex = 0;
        
        // Quote state is toggled only by characters of sql itself, so quotes inside substituted
        // values never change it.
        for (char c: sql.toCharArray()) {
            // A ? inside a quoted literal is kept, and once the parameters run out any further ?
            // is kept too; for a = ? and b = '?' with parameter x the result is a = 'x' and b =
            // '?'.
            if (!isInStr && c == '?' && paramIndex < sqlParameter.size()) {
                Object param = sqlParameter.get(paramIndex);
                if (sqlParameter.isDbStringValue(param)) {
                    newSql.append("'").append(param.toString().replace("'", "''")).append("'");
                } else if(param instanceof bp.jdbc.framework.paramtype.NullParamType){
                    newSql.append("null");
                } else{
                    newSql.append(param);
                }
                ++paramIndex;
            } else {
                newSql.append(c);
            }
            // 遇到单引号时进入或结束字符串模式（转义的''会连续切换两次）
            if (c == '\'') {
            	isInStr = !isInStr;
            }
        }
        return newSql.toString();
    }
    
    
    /**
     * 生成包含引号的字段SQL片段
     * @param fields 字段列表
     * @param dbType 数据库类型
     * @return 格式化后的字段字符串
     */
    public static String quoteFields(List<String> fields, String dbType) {
        // An empty list gives "", and a missing dbType gives the names joined without any quoting.
        if (fields == null || fields.isEmpty()) return "";
        if (isEmpty(dbType)) return PubUtil.getStringFromArrays(fields.toArray(new String[0])); // 未知类型默认不加引号
        
        // 确定字段包围符
        if ("mysql".equalsIgnoreCase(dbType) ||
                "mariadb".equalsIgnoreCase(dbType) ||
                "oceanbase".equalsIgnoreCase(dbType) ||
                "tidb".equalsIgnoreCase(dbType) ||
                "sqlite".equalsIgnoreCase(dbType) ) {
            // The MySQL family and SQLite use backticks, while SQL Server and Sybase use square
            // brackets; ["a","b"] for mysql gives `a`,`b`. Names are wrapped as given, without
            // escaping.
            return "`" + PubUtil.join(fields, "`,`") + "`";
        } else if ("sqlserver".equalsIgnoreCase(dbType) ||
                "sybase".equalsIgnoreCase(dbType)) {
            return "[" + PubUtil.join(fields, "],[") + "]";
        } else {
            return PubUtil.getStringFromArrays(fields.toArray(new String[0])); // 其他类型默认不加引号
        }
    }

    /**
     * 字段名加引号
     * @param field 字段名
     * @param dbType 数据库类型
     */
    public static String quoteField(String field, String dbType) {
        // Quotes one name by the same dialect rules as quoteFields: `f`, [f], or f unchanged, with
        // dialect names matched ignoring case.
        if (field == null || field.isEmpty()) return field;
        if (isEmpty(dbType)) return field; // 未知类型默认不加引号
        
        if ("mysql".equalsIgnoreCase(dbType) ||
            "mariadb".equalsIgnoreCase(dbType) ||
            "oceanbase".equalsIgnoreCase(dbType) ||
            "tidb".equalsIgnoreCase(dbType) ||
            "sqlite".equalsIgnoreCase(dbType) ){
            
            return "`" + field + "`";
        } else if ("sqlserver".equalsIgnoreCase(dbType) ||
                "sybase".equalsIgnoreCase(dbType)) {
           
            return "[" + field + "]";
        } else {
            return field; // 其他类型默认不加引号
        }
    }

    /**
     * 为EO字段创建对应的NullParamType
     * @param eoClass EO类
     * @param eoFieldName EO字段名（驼峰命名）
     * @return 对应的NullParamType
     */
    public static NullParamType createNullParamForField(Class<? extends BaseEO> eoClass, String eoFieldName) {

        // A name not found on the class falls back to VARCHAR, so an unknown field still gets a
        // null parameter with a type.
        Field field = BeanReflectUtil.getFieldByName(eoClass, eoFieldName);
        if (field == null) {
            return new NullParamType(Types.VARCHAR);
        }

        // 获取字段的Java类型
        Class<?> javaType = field.getType();

        // 根据Java类型映射到SQL类型
        int sqlType = javaTypeToSqlType(javaType);

        return new NullParamType(sqlType);
    }

    /**
     * Java类型到SQL类型的映射
     * @param javaType Java字段类型
     * @return SQL类型常量
     */
    private static int javaTypeToSqlType(Class<?> javaType) {
        // Primitive and boxed forms map alike; Double, BigDecimal and BPDouble give DECIMAL, and
        // java.util.Date gives DATE. java.sql.Time is not listed and falls back to VARCHAR; only
        // BPTime gives TIME.
        if (javaType == String.class || javaType == Character.class || javaType == char.class) {
            return Types.VARCHAR;
        } else if (javaType == Integer.class || javaType == int.class ||
                javaType == Short.class || javaType == short.class ||
                javaType == Byte.class || javaType == byte.class) {
            return Types.INTEGER;
        } else if (javaType == Long.class || javaType == long.class || javaType == BigInteger.class) {
            return Types.BIGINT;
        } else if (javaType == Double.class || javaType == double.class || javaType == BigDecimal.class || javaType == BPDouble.class) {
            return Types.DECIMAL;
        } else if (javaType == Float.class || javaType == float.class) {
            return Types.FLOAT;
        } else if (javaType == Boolean.class || javaType == boolean.class) {
            return Types.BOOLEAN;
        } else if (javaType == java.sql.Date.class || javaType == java.util.Date.class || javaType == BPDate.class) {
            return Types.DATE;
        } else if (javaType == java.sql.Timestamp.class || javaType == BPDateTime.class) {
            return Types.TIMESTAMP;
        } else if (javaType == BPTime.class) {
            return Types.TIME;
        } else if (BPBoolean.class.isAssignableFrom(javaType)) {
            return Types.VARCHAR;
        } else {
            // 默认使用VARCHAR
            return Types.VARCHAR;
        }
    }

}
