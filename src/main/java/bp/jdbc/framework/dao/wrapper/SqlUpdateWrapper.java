/*
 * Holds the SET and WHERE parts of an UPDATE on one EO class, each with its own placeholder
 * parameters, and joins them into one statement for a BaseDao. buildUpdateSql requires a set
 * clause. It gets the where part from buildSqlWhere, which hands this wrapper to
 * SQLUtil.getUpdateSQLWhere, and adds the WHERE keyword only when that yields text.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

/**
 * EO对象常用SQL操作UpdateWrapper的泛型实现类。复杂更新才使用，简单只更新EO对象则直接使用{@link BaseDao}方法。
 *
 * @param <T> 继承于BaseEO的EO对象信息类对象
 * @see BaseDao
 */
public class SqlUpdateWrapper<T extends BaseEO>
        extends AbstractWrapper<T, SqlUpdateWrapper<T>>
        implements UpdateWrapper<T> {
    /**
     * 更新设置SQL子句的主体字符串，不带SET关键字
     */
    private String setSqlClause;
    /**
     * 更新的Where条件语句，不带WHERE关键字
     */
    private String where;
    /**
     * Where条件语句的参数SQL与对应的参数值
     */
    private SqlParameter whereSqlParameter;
    /**
     * setSqlClause的参数列表，与占位符对应
     */
    private SqlParameter setSqlParameter;

    public SqlUpdateWrapper() {
    }

    public SqlUpdateWrapper(Class<T> eoClazz) {
        this.setEOClass(eoClazz);
        Asserts.argClassRequireNonNull(eoClazz, this);
    }

    /**
     * 设置更新的字段与值，例如：name = ?, age = ?
     *
     * @param setSqlClause set的SQL子句主体，只需要填写内容，不需要填写关键字SET
     * @param params       setSqlClause子句的占位符对应参数列表
     * @return {@code SqlUpdateWrapper<T>}实例对象
     */
    public SqlUpdateWrapper<T> set(String setSqlClause, Object... params) {
        // Parameters must follow the placeholder order in the clause, e.g. set("name = ?, age =
        // ?", "x", 30).
        this.setSqlClause = setSqlClause;
        // Passing no parameters keeps any set parameters stored earlier.
        if ((params != null) && (params.length > 0)) {
            this.setSqlParameter = SqlParameter.create(params);
        }
        return this;
    }

    /**
     * 将在其它业务类构建好的whereSql与whereSqlParameter直接放入本更新对象中
     *
     * @param whereSqlAndParameter 字段与SQL参数对象
     * @return {@code SqlUpdateWrapper<T>}实例对象
     */
    public SqlUpdateWrapper<T> where(SqlAndParameter whereSqlAndParameter) {
        this.where(whereSqlAndParameter.getSql(), whereSqlAndParameter.getSqlParameter());
        return this;
    }

    /**
     * 为更新SQL设置where条件语句字符串<br>
     * where条件不需要填写“WHERE”关键字，直接填写SQL内容即可，例如：city = 'guangdong' AND (age >3)
     *
     * @param where  Where的条件的sql字符串
     * @param params where语句的占位符对应参数列表
     * @return {@code SqlUpdateWrapper<T>}实例对象
     */
    public SqlUpdateWrapper<T> where(String where, Object... params) {
        this.where = where;
        if ((params != null) && (params.length > 0)) {
            this.whereSqlParameter = SqlParameter.create(params);
        }
        return this;
    }

    public String getWhere() {
        return where;
    }

    public String getSetSqlClause() {
        return setSqlClause;
    }

    public SqlParameter getWhereSqlParameter() {
        return whereSqlParameter;
    }

    public SqlParameter getSetSqlParameter() {
        return setSqlParameter;
    }

    @Override
    public SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException {
        // Where building is delegated, passing this wrapper along with the EO class and the dao's
        // field convert strategy.
        return SQLUtil.getUpdateSQLWhere(this.getEOClass(), this, baseDao.getFieldConvertStrategy());
    }

    @Override
    public SqlAndParameter buildUpdateSql(BaseDao baseDao) throws DaoException {
        // This check runs first, so an update without SET fails with DaoException before anything
        // else is built.
        if (PubUtil.isEmpty(this.setSqlClause)) {
            throw new DaoException("没有调用set方法去设置需要更新的字段和值，不能构建完整的update语句！");
        }
        SqlAndParameter whereSqlAndParameter = this.buildSqlWhere(baseDao);
        if (whereSqlAndParameter == null) {
            whereSqlAndParameter = SqlAndParameter.createNonNull();
        }
        String sqlWhere = whereSqlAndParameter.getSql();
        // With no where text the statement has no WHERE clause and applies to every row of the
        // table.
        if (PubUtil.isNotEmpty(sqlWhere)) {
            sqlWhere = " WHERE " + sqlWhere;
        } else {
            sqlWhere = "";
        }
        String sql = "UPDATE " + EOUtil.getTableName(this.getEOClass()) + " SET " + this.setSqlClause
                + sqlWhere;
        // Set parameters go before where parameters because SET placeholders precede WHERE
        // placeholders in the text. For example, set("age = ?", 30) with where("id = ?", 7) binds
        // [30, 7].
        return SqlAndParameter.create(sql, this.setSqlParameter, whereSqlAndParameter.getSqlParameter());
    }

    @Override
    public String toString() {
        return "SqlUpdateWrapper{" +
                "setSqlClause='" + setSqlClause + '\'' +
                ", where='" + where + '\'' +
                ", whereSqlParameter=" + whereSqlParameter +
                ", setSqlParameter=" + setSqlParameter +
                '}';
    }
}
