package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;

/**
 * eo类查询包装器。
 *
 */
public interface QueryWrapper<T extends BaseEO> extends IEOClass<T> {

    /**
     * Builds the full SELECT statement. ConditionQueryWrapper writes "SELECT", optional DISTINCT
     * and the fields, then appends buildFromSqlClause. The result carries the FROM clause
     * parameters unchanged.
     */
    SqlAndParameter buildSql(BaseDao baseDao) throws DaoException;

    /**
     * 构造SQL语句上下文（SqlForEo）中的sql语句，语句结构为：from table where ...group by ...having ...order by ...
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return 构造SQL语句上下文（SqlForEo）中的sql语句，语句结构为：from table where ...group by ...having ...order by ...
     * @throws DaoException
     */
    SqlAndParameter buildFromSqlClause(BaseDao baseDao) throws DaoException;

    /**
     * 构造where SQL语句。
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return 查询SQL的where子句。如果返回的SqlAndParameter#getSql()为空，返回null。
     * @throws DaoException
     */
    SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException;

    /**
     * 构造GROUP BY语句，比如GROUP BY id。如果没有指定GROUP BY，返回空字符串""
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return 构造GROUP BY语句，比如GROUP BY id。如果没有指定GROUP BY，返回空字符串""
     * @throws DaoException
     */
    String buildGroupBy(BaseDao baseDao) throws DaoException;

    /**
     * 构造having sql语句。
     *
     * @param baseDao baseDao，用于获取数据库类型
     * @return SqlAndParameter sql与参数列表
     * @throws DaoException
     */
    SqlAndParameter buildHaving(BaseDao baseDao) throws DaoException;

    /**
     * @param baseDao baseDao，用于获取数据库类型
     * @return order by
     * @throws DaoException
     */
    String buildOrderBy(BaseDao baseDao) throws DaoException;
}
