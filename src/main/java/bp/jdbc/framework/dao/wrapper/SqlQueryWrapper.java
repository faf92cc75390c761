/*
 * Collects the pieces of a SELECT on one EO class through chained setters and assembles them, with
 * placeholder parameters, when a BaseDao asks for them. The setters only store text and
 * parameters. Nothing is resolved until buildSql runs. It picks the column list and calls
 * buildFromSqlClause, which calls buildSqlWhere, buildGroupBy, buildHaving and buildOrderBy in the
 * order those clauses appear in SQL. Where parameters come first and having parameters are
 * appended after them, so the combined list matches the placeholders from left to right. When the
 * EO class enables logic delete, the where part also filters on the flag column.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.EnableLogicDelete;
import bp.jdbc.framework.annotation.eo.OrderField;
import bp.jdbc.framework.annotation.eo.setting.LogicDeleteValueSetting;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.BaseEOChecker;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.OrderClause;
import bp.jdbc.framework.dao.OrderClauseMap;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 基于SQL语句片段的EO对象查询封装类。<br>
 * 该类只有多条件或排序处理时使用，如果只是简单的一条件查询，则可直接使用{@link BaseDao}的相关方法。<br>
 *
 * @param <T> 继承于BaseEO的EO对象信息类对象
 */
public class SqlQueryWrapper<T extends BaseEO>
        extends AbstractWrapper<T, SqlQueryWrapper<T>> implements QueryWrapper<T> {
    /**
     * Each keyword is padded with spaces so it can be concatenated directly onto the preceding
     * clause. removeKeyWord strips a leading keyword only when it matches this exact padded,
     * upper-case form.
     */
    private static final String DISTINCT = " DISTINCT ";
    private static final String ORDER_BY = " ORDER BY ";
    private static final String GROUP_BY = " GROUP BY ";
    private static final String HAVING = " HAVING ";

    /**
     * 查询的SQL字段列表或函数汇总列表等，不带SELECT关键字
     */
    private String selectFields;
    /**
     * 查询的Where条件语句，不带WHERE关键字
     */
    private String where;
    /**
     * Where条件语句的参数SQL与对应的参数值
     */
    private SqlParameter whereSqlParameter;
    /**
     * 排序的排列字段列表，不带ORDER BY关键字
     */
    private String orderBy;
    /**
     * 排序定义子句对象，未设置orderBy属性时使用
     */
    private OrderClause orderClause;
    /**
     * 分组操作的分组字段列表，不带GROUP_BY关键字
     */
    private String groupBy;

    // 分组的having过滤子句，不带HAVING关键字
    private String having;

    /**
     * 加在SELECT之后的DISTINCT关键字，未开启时为空字符串
     */
    private String distinct = "";

    /**
     * Having条件语句的参数SQL与对应的参数值
     */
    private SqlParameter havingSqlParameter;

    /**
     * The no-argument form leaves the EO class unset, so setEOClass must be called before buildSql
     * or buildSqlWhere, which read table and column information from it.
     */
    public SqlQueryWrapper() {
    }

    public SqlQueryWrapper(Class<T> eoClazz) {
        this.setEOClass(eoClazz);
        Asserts.argClassRequireNonNull(eoClazz, this);
    }

    /**
     * 设置需要查询的SQL字段，一般用于聚合查询。
     *
     * @param fields 查询的字段，多个字段使用“,”间隔
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> select(String fields) {
        // A non-empty value replaces the generated column list in buildSql as written, so it must
        // already be valid SQL for the target database, e.g. "city, count(*)".
        this.selectFields = fields;
        return this;
    }

    /**
     * 开启SQL的DISTINCT去除重复记录设置，默认不开启
     *
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> distinct() {
        // The padded keyword lands between SELECT and the field list, giving e.g. "SELECT
        // DISTINCT name".
        this.distinct = DISTINCT;
        return this;
    }

    /**
     * 设置Where条件子句值设置对象，就是可以设置where与whereSqlParameter的值<br>
     * where条件不需要填写“WHERE”关键字，直接填写SQL内容即可，例如：city = 'guangdong' AND (age >3)
     *
     * @param where  Where的sql语句，不带有WHERE关键字
     * @param params Where条件子句的占位符对应参数列表
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> where(String where, Object... params) {
        // The clause is always overwritten, but parameters are replaced only when at least one is
        // passed. Calling with none leaves any earlier whereSqlParameter in place.
        this.where = where;
        if (params != null && params.length > 0) {
            this.whereSqlParameter = SqlParameter.create(params);
        }
        return this;
    }

    /**
     * 将在其它业务类构建好的whereSql与whereSqlParameter直接放入本查询对象中
     *
     * @param whereSqlAndParameter 字段与SQL参数对象
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> where(SqlAndParameter whereSqlAndParameter) {
        this.where(whereSqlAndParameter.getSql(), whereSqlAndParameter.getSqlParameter());
        return this;
    }

    /**
     * 设置查询的排序子句对象。
     *
     * @param orderClause 查询的排序子句对象
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> orderBy(OrderClause orderClause) {
        this.orderClause = orderClause;
        return this;
    }

    /**
     * 从排序子句映射中取出本EO类对应的排序子句对象并设置为查询的排序子句。
     *
     * @param orderClauseMap 查询的排序子句映射对象
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> orderBy(OrderClauseMap orderClauseMap) {
        // A null map clears any earlier order clause. Otherwise the clause stored for this
        // wrapper's EO class is taken, so the EO class must already be set.
        if (orderClauseMap == null) {
            this.orderClause = null;
        } else {
            this.orderClause = orderClauseMap.getOrderClause(this.getEOClass());
        }
        return this;
    }

    /**
     * The prefix strip is case-sensitive and exact: " ORDER BY age" becomes "age", while "ORDER BY
     * age" without the leading space stays unchanged.
     */
    private String removeKeyWord(String value, String keyword) {
        if (value != null && value.startsWith(keyword)) {
            value = value.substring(keyword.length());
        }
        return value;
    }

    /**
     * 需要增加的查询排序字段列表子句，多个字段使用“,”间隔，不带ORDER BY关键字，例：（age desc,length asc）。<br>
     * 该方法其实就是表示排序条件为自定义条件
     *
     * @param orderBy 查询的排序子句
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> orderBy(String orderBy) {
        // A plain string takes precedence over any OrderClause in buildOrderBy. Each of the three
        // string setters overwrites the value stored by the others.
        this.orderBy = removeKeyWord(orderBy, ORDER_BY);
        return this;
    }

    /**
     * 设置需要查询的排序字段列表子句，不带ORDER BY关键字，末尾会追加“ asc”。<br>
     * 该方法其实就是表示排序条件为升序
     *
     * @param orderBy 查询的排序子句
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> orderByAsc(String orderBy) {
        this.orderBy = removeKeyWord(orderBy, ORDER_BY) + " asc";
        return this;
    }

    /**
     * 设置需要查询的排序字段列表子句，不带ORDER BY关键字，末尾会追加“ desc”。<br>
     * 该方法其实就是表示排序条件为降序
     *
     * @param orderBy 查询的排序子句
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> orderByDesc(String orderBy) {
        // The suffix is added to the whole text as written, so "age, name" becomes "age, name
        // desc" and the keyword applies only to name.
        this.orderBy = removeKeyWord(orderBy, ORDER_BY) + " desc";
        return this;
    }

    /**
     * 需要增加的查询分组字段列表子句，多个字段使用“,”间隔，不带GROUP_BY关键字，例：（city,name）。
     *
     * @param groupBy 查询的分组子句
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> groupBy(String groupBy) {
        // The stored list is emitted by buildGroupBy after the WHERE clause and before HAVING.
        this.groupBy = removeKeyWord(groupBy, GROUP_BY);
        return this;
    }

    /**
     * 需要增加的查询分组HAVING过滤子句，请带上占位符?，不带HAVING关键字，例：（age &gt; ?）。
     *
     * @param having 查询的分组having子句
     * @param params having子句的占位符?所对应的参数值
     * @return {@code SqlQueryWrapper<T>}实例对象
     */
    public SqlQueryWrapper<T> having(String having, Object... params) {
        // As with where, parameters are replaced only when at least one is given.
        this.having = removeKeyWord(having, HAVING);
        if (params != null && params.length > 0) {
            this.havingSqlParameter = SqlParameter.create(params);
        }
        return this;
    }

    @Override
    public String toString() {
        return "SqlQueryWrapper{" +
                "selectFields='" + selectFields + '\'' +
                ", distinct='" + distinct + '\'' +
                ", where='" + where + '\'' +
                ", whereSqlParameter=" + whereSqlParameter +
                ", orderBy='" + orderBy + '\'' +
                ", orderClause=" + orderClause +
                ", groupBy='" + groupBy + '\'' +
                ", having='" + having + '\'' +
                ", havingSqlParameter=" + havingSqlParameter +
                '}';
    }

    /**
     * Builds everything after the column list: FROM table, an optional WHERE, GROUP BY, HAVING and
     * ORDER BY, together with one parameter list.
     */
    @Override
    public SqlAndParameter buildFromSqlClause(BaseDao baseDao) throws DaoException {
        // 预检EO类的数据库定义信息（不含主键字段）
        BaseEOChecker.checkEOBdInfoExcludeIdField(this.getEOClass());

        StringBuilder sql = new StringBuilder();
        sql.append(" FROM ").append(EOUtil.getTableName(getEOClass()));
        SqlAndParameter whereSAP = this.buildSqlWhere(baseDao);
        // Null means neither a where string nor logic delete applies. An empty holder is used
        // instead so the having parameters still have a list to join.
        if (whereSAP == null) {
            whereSAP = SqlAndParameter.createNonNull();
        } else if (PubUtil.isNotEmpty(whereSAP.getSql())) {
            sql.append(" WHERE ").append(whereSAP.getSql());
        }
        sql.append(this.buildGroupBy(baseDao));
        SqlAndParameter havingSAP = this.buildHaving(baseDao);
        // The having SQL already starts with the padded keyword. For example, where "age > ?" with
        // 18 and having "count(*) > ?" with 2 bind as [18, 2].
        if (havingSAP != null && !PubUtil.isEmpty(havingSAP.getSql())) {
            sql.append(havingSAP.getSql());
            // having的参数追加在where参数之后
            whereSAP.getSqlParameter()
                    .addParam(havingSAP.getSqlParameter());
        }
        sql.append(this.buildOrderBy(baseDao));
        return SqlAndParameter.create(sql.toString(), whereSAP.getSqlParameter());
    }

    @Override
    public SqlAndParameter buildSql(BaseDao baseDao) throws DaoException {
        // An explicit select wins. Otherwise the EO's table fields, converted by the dao's naming
        // strategy and quoted for its database type, are used, falling back to "*" when the class
        // maps none.
        String strFields = this.selectFields;
        if (PubUtil.isEmpty(strFields)) {
            List<String> fields = EOUtil.getTableFieldNames(this.getEOClass(),
                    baseDao.getFieldConvertStrategy());
            if (PubUtil.isEmpty(fields)) {
                strFields = "*";
            } else {
                strFields = SQLUtil.quoteFields(fields, baseDao.getDbType());
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(this.distinct).append(strFields);
        // The from-clause builder also runs the where and logic-delete logic, so its parameters
        // are the complete list for the statement.
        SqlAndParameter sqlClauseSAP = this.buildFromSqlClause(baseDao);
        sql.append(sqlClauseSAP.getSql());
        return SqlAndParameter.create(sql.toString(), sqlClauseSAP.getSqlParameter());
    }

    @Override
    public SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException {

        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(
                this.getEOClass(),
                EnableLogicDelete.class);
        // 开启逻辑删除，则认为这样所有后面的查询都不允许查询出被逻辑删除的数据
        boolean enableLogicDel = enableLogicDelete != null && enableLogicDelete.enable();
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        Field logicField = null;
        // A copy, so that building again does not add the flag value to the stored parameters.
        SqlParameter sqlParam = SqlParameter.create(this.whereSqlParameter);
        // Reflection failures while creating the setting object or locating the flag field become
        // a DaoException through BaseDao.throwDAOException.
        try {
            if (enableLogicDel) {
                logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
                logicField = BeanReflectUtil.getFieldByAnnotation(
                        this.getEOClass(),
                        EnableLogicDelete.class);
                // The copy can be null when no where parameters were set, yet the flag value still
                // needs a list to go into.
                if (sqlParam == null) {
                    sqlParam = new SqlParameter();
                }
            }
        } catch (Exception e) {
            BaseDao.throwDAOException(e);
        }

        // 组装where条件与逻辑删除字段条件
        StringBuilder querySQLClause = new StringBuilder();
        // The user clause is wrapped in parentheses so the added AND binds to all of it. For
        // example, "a = 1 OR b = 2" becomes "(a = 1 OR b = 2) AND <flag column> = ?".
        if (PubUtil.isNotEmpty(this.where)) {
            // 括起主要主体的sql语句
            querySQLClause.append("(" + this.where + ")");
            // 如果存在逻辑字段，则加上
            if (enableLogicDel) {
                // The flag column name goes through the field convert strategy.
                querySQLClause.append(" AND " + baseDao.getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?");
                sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
            }
        } else if (enableLogicDel) {
            // Without a user clause, the flag condition stands alone with no parentheses.
            querySQLClause.append(baseDao.getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?");
            sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
        }
        //如果都判断完是空的，则直接返回空
        if (PubUtil.isEmpty(querySQLClause)) {
            // buildFromSqlClause treats null as no condition and emits no WHERE keyword.
            return null;
        }
        return SqlAndParameter.create(querySQLClause.toString(), sqlParam);
    }

    @Override
    public String buildGroupBy(BaseDao baseDao) throws DaoException {
        if (PubUtil.isNotEmpty(this.groupBy)) {
            return GROUP_BY + this.groupBy;
        }
        return "";
    }

    @Override
    public SqlAndParameter buildHaving(BaseDao baseDao) throws DaoException {
        if (PubUtil.isNotEmpty(this.having)) {
            // havingSqlParameter is null when having was called without parameters.
            return SqlAndParameter.create(HAVING + this.having, this.havingSqlParameter);
        }
        return null;
    }

    @Override
    public String buildOrderBy(BaseDao baseDao) throws DaoException {
        // Ordering priority is the explicit string, then the OrderClause, then the @OrderField
        // default. With none of these, no ORDER BY is emitted. Example: orderByDesc("age") yields
        // " ORDER BY age desc".
        if (PubUtil.isNotEmpty(this.orderBy)) {
            return ORDER_BY + this.orderBy;
        }
        if (PubUtil.isNotEmpty(this.orderClause)) {
            // The clause converts its own field names with the dao's field convert strategy.
            return ORDER_BY + this.orderClause.buildOrderBy(baseDao.getFieldConvertStrategy());
        }
        // 如果没有设置任何排序规则，就直接判断是否有配置默认排序，有则直接使用默认排序
        // 先通过注解去查看是否配置了默认排序字段
        if (BeanReflectUtil.hasFieldAnnotation(this.getEOClass(), OrderField.class)) {
            OrderField fieldAnnotation = BeanReflectUtil.getFieldAnnotation(
                    this.getEOClass(),
                    OrderField.class);
            // The column name comes from EOUtil with the same strategy, and the direction from the
            // annotation's isDesc flag.
            return ORDER_BY
                    + EOUtil.getTableOrderFieldName(getEOClass(), baseDao.getFieldConvertStrategy())
                    // 注解如果配置了降序设置内参数，则使用降序，否则使用升序
                    + (fieldAnnotation.isDesc() ? " desc" : " asc");
        }
        return "";
    }
}
