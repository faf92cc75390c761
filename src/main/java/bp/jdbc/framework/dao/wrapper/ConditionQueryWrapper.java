/*
 * Builds a parameterized SELECT statement for one entity class from the conditions held by the
 * parent wrapper, plus an optional select list, DISTINCT, GROUP BY, HAVING and ORDER BY. The
 * builder methods only store state and return this for chaining, and field names are converted
 * through the BaseDao's FieldConvertStrategy only at build time. buildSql renders the column list
 * and then calls buildFromSqlClause. That method appends FROM, then WHERE from buildSqlWhere (user
 * conditions joined with the entity's logical-delete condition), then buildGroupBy, buildHaving
 * and buildOrderBy in that fixed order. WHERE parameters come first and HAVING parameters follow
 * in one list, matching the order of the placeholders in the SQL.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.OrderField;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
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

import java.util.Arrays;
import java.util.List;

/**
 * 查询条件包装类。
 *
 */
public class ConditionQueryWrapper<T extends BaseEO>
        extends AbstractConditionWrapper<T, ConditionQueryWrapper<T>>
        implements Cloneable, QueryWrapper<T> {

    /**
     * 查询字段列表
     */
    private String[] selectFields;

    /**
     * 空的ConditionQueryWrapper表示不使用任何查询条件，返回全部数据。
     */
    public ConditionQueryWrapper() {
    }

    /**
     * @param eoClazz 查询的表对应类
     */
    public ConditionQueryWrapper(Class<T> eoClazz) {
        // The no-arg constructor skips this step, and every build method reads getEOClass, so a
        // wrapper made that way needs setEOClass before it is built.
        this.setEOClass(eoClazz);
        Asserts.argClassRequireNonNull(eoClazz, this);
    }

    /**
     * 去重关键字， 默认为""，表示不去重，返回全部数据。
     */
    private String distinct = "";

    /**
     * 排序字段
     */
    private OrderClause orderClause;

    /**
     * 分组查询条件
     */
    private String[] groupByFields;

    /**
     * 动态的having条件
     */
    private IComparator havingComparator;

    /**
     * 设置查询的字段
     *
     * @param eoFields 查询字段列表
     * @return this
     */
    public ConditionQueryWrapper<T> select(String... eoFields) {
        // The array is kept as passed. buildSql converts its names into a new array, so neither
        // it nor the caller's array changes.
        this.selectFields = eoFields;
        return this;
    }

    /**
     * 返回去掉重复记录的结果列表
     *
     * @return this
     */
    public ConditionQueryWrapper<T> distinct() {
        // The spaces on both sides keep the keyword apart from "SELECT " and the field list. With
        // fields a,b the result is "SELECT  DISTINCT a,b" after quoting. Once set, nothing in this
        // class turns it off again.
        this.distinct = " DISTINCT ";
        return this;
    }

    /**
     * @param orderClause 自定义排序字段
     * @return this
     */
    public ConditionQueryWrapper<T> orderBy(OrderClause orderClause) {
        // Each call overwrites the stored clause rather than adding to it.
        this.orderClause = orderClause;
        return this;
    }

    /**
     * @param orderClauseMap 自定义排序字段
     * @return this
     */
    public ConditionQueryWrapper<T> orderBy(OrderClauseMap orderClauseMap) {
        if (orderClauseMap == null) {
            return this;
        }
        // The map is resolved against the current entity class, so the class must already be set.
        // A null map keeps whatever order was stored before.
        this.orderClause = orderClauseMap.getOrderClause(this.getEOClass());

        return this;
    }

    /**
     * 根据eoField进行升序排序
     *
     * @param eoFields 排序字段列表
     * @return this
     */
    public ConditionQueryWrapper<T> orderByAsc(String... eoFields) {
        // Because this goes through orderBy, it replaces earlier ordering. For example,
        // orderByAsc("a") followed by orderByDesc("b") leaves only b in descending order.
        return orderBy(new OrderClause().orderByAsc(eoFields));
    }

    /**
     * 根据eoField进行降序排序
     *
     * @param eoFields 排序字段列表
     * @return this
     */
    public ConditionQueryWrapper<T> orderByDesc(String... eoFields) {
        return orderBy(new OrderClause().orderByDesc(eoFields));
    }

    /**
     * 设置分组条件字段
     *
     * @param fields 分组字段
     * @return this
     */
    public ConditionQueryWrapper<T> groupBy(String... fields) {
        // Names are stored as given and are converted to table fields only in buildGroupBy.
        this.groupByFields = fields;
        return this;
    }

    /**
     * 设置having比较器
     *
     * @param havingComparator having比较器
     * @return this
     */
    public ConditionQueryWrapper<T> having(IComparator havingComparator) {
        this.havingComparator = havingComparator;
        return this;
    }

    /**
     * 根据查询条件，构造SQL上下文实体，SQL上下文实体中的SQL语句结构为：from table where ...group by ...having ...order by ...
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return SqlAndParameter sql与参数列表
     * @throws DaoException
     */
    @Override
    public SqlAndParameter buildFromSqlClause(BaseDao baseDao) throws DaoException {
        // The entity class is checked before any SQL is assembled.
        BaseEOChecker.checkEOBdInfoExcludeIdField(getEOClass());

        StringBuilder sql = new StringBuilder();
        sql.append(" FROM ").append(EOUtil.getTableName(getEOClass()));
        SqlAndParameter whereSAP = buildSqlWhere(baseDao);

        // A null WHERE result is replaced by an empty non-null holder. HAVING parameters are added
        // into it below, and it supplies the final parameter list.
        if (whereSAP == null) {
            whereSAP = SqlAndParameter.createNonNull();
        } else if (PubUtil.isNotEmpty(whereSAP.getSql())) {
            sql.append(" WHERE ").append(whereSAP.getSql());
        }
        sql.append(buildGroupBy(baseDao));
        SqlAndParameter havingSAP = buildHaving(baseDao);
        // The HAVING SQL already starts with " HAVING ". Its parameters go after the WHERE ones
        // because HAVING follows WHERE in the text and GROUP BY adds no placeholders.
        if (havingSAP != null && !PubUtil.isEmpty(havingSAP.getSql())) {
            sql.append(havingSAP.getSql());
            whereSAP.getSqlParameter().addParam(havingSAP.getSqlParameter());
        }

        // ORDER BY is appended last so the clause order stays FROM, WHERE, GROUP BY, HAVING, ORDER
        // BY.
        sql.append(buildOrderBy(baseDao));
        return SqlAndParameter.create(sql.toString(), whereSAP.getSqlParameter());
    }

    /**
     * 获取完整的select SQL语句
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return SqlAndParameter sql与参数列表
     * @throws DaoException
     */
    @Override
    public SqlAndParameter buildSql(BaseDao baseDao) throws DaoException {
        FieldConvertStrategy fieldConvertStrategy = baseDao.getFieldConvertStrategy();
        // 查询的字段列表
        String strFields = null;
        if (PubUtil.isNotEmpty(selectFields)) {
            // 如果指定了查询的字段列表，要转换为数据库字段
            String[] tableFields = new String[selectFields.length];
            for (int i = 0; i < selectFields.length; i++) {
                // Names are converted to table fields before quoting, into a new array, so a
                // second buildSql converts the same names again.
                tableFields[i] = fieldConvertStrategy.convertToTableField(selectFields[i]);
            }
            strFields = SQLUtil.quoteFields(Arrays.asList(tableFields), baseDao.getDbType());
        }

        // This applies when no select fields were given or quoting gave an empty string. It falls
        // back to every mapped column of the entity, or to "*" if the entity maps none.
        if (PubUtil.isEmpty(strFields)) {
            List<String> fields = EOUtil.getTableFieldNames(getEOClass(), baseDao.getFieldConvertStrategy());
            if (PubUtil.isEmpty(fields)) {
                strFields = "*";
            } else {
                strFields = SQLUtil.quoteFields(fields, baseDao.getDbType());
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(distinct).append(strFields);

        // The select list has no placeholders, so all parameters come from the FROM clause.
        SqlAndParameter sqlClauseSAP = buildFromSqlClause(baseDao);
        sql.append(sqlClauseSAP.getSql());
        return SqlAndParameter.create(sql.toString(), sqlClauseSAP.getSqlParameter());
    }

    /**
     * 构造where条件语句，包含逻辑删除条件。
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return where子句。如果SqlAndParameter#getSql()为空，返回null。
     * @throws DaoException
     */
    @Override
    public SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException {
        FieldConvertStrategy fieldConvertStrategy = baseDao.getFieldConvertStrategy();
        SqlAndParameter sqlWhereByQueryConditions = null;
        // 如果前面的查询条件不为空，构建前面的查询条件
        if (!isEmptyCondition()) {
            // This calls the inherited overload that takes the strategy directly.
            sqlWhereByQueryConditions = buildSqlWhere(fieldConvertStrategy);
        }
        if (sqlWhereByQueryConditions == null) {
            sqlWhereByQueryConditions = SqlAndParameter.createNonNull();
        }
        // The result is null when the entity has no logical-delete condition, and that case leaves
        // the user conditions unchanged.
        SqlAndParameter logicDelSqlWhere = SQLUtil.getLogicDelSqlWhere(getEOClass(), fieldConvertStrategy);
        String sqlWhere = sqlWhereByQueryConditions.getSql();
        if (logicDelSqlWhere != null) {
            // User conditions "a = ?" and a logical-delete condition "d = ?" become "a = ? AND d =
            // ?". Without user conditions, only the logical-delete SQL is used.
            if (PubUtil.isNotEmpty(sqlWhere)) {
                sqlWhereByQueryConditions.setSql(sqlWhere + " AND " + logicDelSqlWhere.getSql());
            } else {
                sqlWhereByQueryConditions.setSql(logicDelSqlWhere.getSql());
            }

            // Logical-delete parameters are appended after the user parameters, matching their
            // placeholder position.
            sqlWhereByQueryConditions.getSqlParameter().addParam(logicDelSqlWhere.getSqlParameter());
        }

        // This returns null rather than an empty holder, and buildFromSqlClause handles that case.
        if (PubUtil.isEmpty(sqlWhereByQueryConditions.getSql())) {
            return null;
        }
        return sqlWhereByQueryConditions;
    }

    /**
     * @param baseDao baseDao，用于获取数据库类型
     * @return order by
     * @throws DaoException
     */
    @Override
    public String buildOrderBy(BaseDao baseDao) throws DaoException {
        // 如果自定义排序字段没有设置，检查@OrderField注解
        if (PubUtil.isNotEmpty(orderClause)) {
            // A custom order clause takes priority over the @OrderField annotation.
            return " ORDER BY " + orderClause.buildOrderBy(baseDao.getFieldConvertStrategy());
        } else if (BeanReflectUtil.hasFieldAnnotation(getEOClass(), OrderField.class)) {
            OrderField fieldAnnotation = BeanReflectUtil.getFieldAnnotation(getEOClass(), OrderField.class);
            // The annotation's isDesc chooses between " desc" and " asc" for the converted order
            // field.
            return " ORDER BY " + EOUtil.getTableOrderFieldName(getEOClass(), baseDao.getFieldConvertStrategy())
                    + (fieldAnnotation.isDesc() ? " desc" : " asc");
        }
        // An empty string lets callers append the result without checking.
        return "";
    }

    /**
     * 构造GROUP BY语句，比如GROUP BY id.
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return group by fields
     * @throws DaoException
     */
    @Override
    public String buildGroupBy(BaseDao baseDao) throws DaoException {
        if (PubUtil.isNotEmpty(groupByFields)) {
            String[] fs = new String[groupByFields.length];
            for (int i = 0; i < groupByFields.length; i++) {
                // Each name is converted to its table field, but unlike the select list it is not
                // quoted. For ["a","b"] this gives " GROUP BY " plus the two converted names
                // joined by ",".
                fs[i] = baseDao.getFieldConvertStrategy().convertToTableField(groupByFields[i]);
            }

            return " GROUP BY " + PubUtil.join(fs, ",");
        }
        return "";
    }

    /**
     * 构造having 语句。
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return SqlAndParameter sql与参数列表，没有having条件时返回null
     * @throws DaoException
     */
    @Override
    public SqlAndParameter buildHaving(BaseDao baseDao) throws DaoException {
        // With no comparator, or one without conditions, this returns null, and buildFromSqlClause
        // checks for that.
        if (havingComparator != null && !havingComparator.isEmptyCondition()) {
            SqlAndParameter havingSqlAndParam = havingComparator.buildSqlWhere(baseDao.getFieldConvertStrategy());
            if (havingSqlAndParam != null) {
                return SqlAndParameter.create(" HAVING " + havingSqlAndParam.getSql(),
                        havingSqlAndParam.getSqlParameter());
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ConditionQueryWrapper{" +
                "selectFields=" + Arrays.toString(selectFields) +
                ", orderClause=" + orderClause +
                ", groupByFields=" + Arrays.toString(groupByFields) +
                ", havingComparator=" + havingComparator +
                '}';
    }
}
