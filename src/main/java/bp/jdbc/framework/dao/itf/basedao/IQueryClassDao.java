package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.DaoException;

/**
 * The Class arguments are raw, and the result type T is inferred from the call site, so the
 * compiler checks neither. If the target type does not match what comes back, a ClassCastException
 * is thrown where the result is assigned. Per the docs, the result may be a single bean or a List
 * of beans.
 */
public interface IQueryClassDao {
    /**
     * 查询(单条)数据并进行处理
     *
     * @param sql
     * @param clazz
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, Class clazz) throws DaoException;

    /**
     * 查询(单条)数据并进行处理,将查询结果转换成Java Bean 或 Java Bean的 List
     *
     * @param sql
     * @param clazz
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, SqlParameter sqlParameter, Class clazz) throws DaoException;

    /**
     * 查询(一对一映射)数据并进行处理
     *
     * @param sql
     * @param firstClass  一映射的目标Java Bean 的 Class
     * @param secondClass 一 Java Bean 转换数据 并且将一的 ID 在内存中记录，并赋予二
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, Class firstClass, Class secondClass) throws DaoException;

    /**
     * 查询(一对一映射)数据并进行处理
     *
     * @param sql
     * @param firstClass  一映射的目标Java Bean 的 Class
     * @param secondClass 一 Java Bean 转换数据 并且将一的 ID 在内存中记录，并赋予二
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, SqlParameter sqlParameter, Class firstClass, Class secondClass) throws DaoException;

}
