/*
 * Builds a parameterized UPDATE for one entity class. setUpdateField records field/value pairs in
 * two parallel lists, and buildUpdateSql turns them into a SET list and appends the WHERE from
 * buildSqlWhere. The parameter list holds the SET values first and the WHERE values after them,
 * matching the placeholder order. The logical-delete condition is added only when user conditions
 * exist, so with none the statement has no WHERE clause.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据指定条件更新数据类。
 *
 */
public class ConditionUpdateWrapper<T extends BaseEO>
        extends AbstractConditionWrapper<T, ConditionUpdateWrapper<T>> implements UpdateWrapper<T> {
    /**
     * 空的ConditionUpdateWrapper表示不使用任何where查询条件，执行全表更新，一般请慎用。
     */
    public ConditionUpdateWrapper() {
    }

    /**
     * @param eoClazz 查询的表对应类
     */
    public ConditionUpdateWrapper(Class<T> eoClazz) {
        this.setEOClass(eoClazz);
        Asserts.argClassRequireNonNull(eoClazz, this);
    }

    /**
     * 更新的EO类字段。
     */
    private List<String> setEOFields = new ArrayList<>();
    /**
     * 更新的字段值，和setEOFields一一对应
     */
    private List<Object> setValues = new ArrayList<>();

    /**
     * 设置需要更新的字段与值。
     *
     * @param eoFieldName eo字段名称
     * @param value       字段值
     * @return this
     */
    public ConditionUpdateWrapper<T> setUpdateField(String eoFieldName, Object value) {
        // Both lists are appended together so that index i pairs a field with its value. Duplicate
        // names are not merged, so the column then appears twice in SET.
        setEOFields.add(eoFieldName);
        setValues.add(value);
        return this;
    }

    @Override
    public SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException {
        FieldConvertStrategy fieldConvertStrategy = baseDao.getFieldConvertStrategy();
        SqlAndParameter sqlWhereByQueryConditions = null;
        if (!isEmptyCondition()) {
            sqlWhereByQueryConditions = buildSqlWhere(fieldConvertStrategy);
        }
        // Unlike the query wrapper, this returns an empty holder instead of null. When there are
        // no user conditions, the logical-delete condition is skipped as well.
        if (sqlWhereByQueryConditions == null) {
            return SqlAndParameter.createNonNull();
        }
        SqlAndParameter logicDelSqlWhere = SQLUtil.getLogicDelSqlWhere(getEOClass(), fieldConvertStrategy);
        if (logicDelSqlWhere != null) {
            // User conditions "a = ?" and a logical-delete condition "d = ?" become "a = ? AND d =
            // ?".
            sqlWhereByQueryConditions
                    .setSql(sqlWhereByQueryConditions.getSql() + " AND " + logicDelSqlWhere.getSql());

            sqlWhereByQueryConditions.getSqlParameter().addParam(logicDelSqlWhere.getSqlParameter());
        }
        return sqlWhereByQueryConditions;
    }

    /**
     * 构造完整的update SQL语句
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return sql
     * @throws DaoException
     */
    @Override
    public SqlAndParameter buildUpdateSql(BaseDao baseDao) throws DaoException {
        // At least one SET pair is required before an UPDATE can be formed.
        if (setEOFields.isEmpty()) {
            throw new DaoException("没有调用setUpdate方法去设置需要更新的字段和值，不能构建完整的update语句！");
        }
        SqlParameter setSqlParameter = new SqlParameter();
        StringBuilder setSql = new StringBuilder();
        FieldConvertStrategy fieldConvertStrategy = baseDao.getFieldConvertStrategy();
        for (int i = 0; i < setEOFields.size(); i++) {
            if (i > 0) {
                setSql.append(",");
            }
            setSql.append(fieldConvertStrategy.convertToTableField(setEOFields.get(i))).append(" = ?");
            Object value = setValues.get(i);
            if (value == null) {
                // A null value is replaced by a parameter that SQLUtil builds from the entity
                // class and field name, so the placeholder count stays the same.
                value = SQLUtil.createNullParamForField(getEOClass(), setEOFields.get(i));
            }
            setSqlParameter.addParam(value);
        }

        SqlAndParameter whereSqlAndParameter = buildSqlWhere(baseDao);
        String sqlWhere = whereSqlAndParameter.getSql();
        // WHERE is added only when there is condition SQL; otherwise the update applies to the
        // whole table.
        if (PubUtil.isNotEmpty(sqlWhere)) {
            sqlWhere = " WHERE " + sqlWhere;
        } else {
            sqlWhere = "";
        }
        // Fields name and age give "UPDATE " + table + " SET " + the converted name + " = ?," +
        // the converted age + " = ?" + the WHERE.
        String sql = "UPDATE " + EOUtil.getTableName(getEOClass()) + " SET " + setSql + sqlWhere;
        // SET parameters are passed before WHERE parameters because their placeholders come first
        // in the SQL.
        return SqlAndParameter.create(sql, setSqlParameter, whereSqlAndParameter.getSqlParameter());
    }

    @Override
    public String toString() {
        return "ConditionUpdateWrapper{" +
                "setEOFields=" + setEOFields +
                ", setValues=" + setValues +
                '}';
    }
}
