package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;

import java.sql.CallableStatement;

/**
 * Raw SQL entry point below the entity DAOs. Per the docs, overloads with a SqlParameter take
 * placeholder parameters separately from the statement text.
 */
public interface IDbDao {

    /**
     * 查询(单条)数据并进行处理
     *
     * @param sql
     * @param resultSetProcessor
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, AbstractResultSetProcessor resultSetProcessor) throws DaoException;

    /**
     * 根据sql及占位参数查询单表数据并进行处理
     *
     * @param sql
     * @param sqlParameter
     * @param resultSetProcessor
     * @return
     * @throws DaoException
     */
    <T> T executeQuery(String sql, SqlParameter sqlParameter, AbstractResultSetProcessor resultSetProcessor) throws DaoException;

    /**
     * 执行更新sql：删除或数据更新
     *
     * @param sql
     */
    int executeUpdate(String sql) throws DaoException;

    /**
     * 执行更新sql：删除或数据更新
     *
     * @param sql
     * @param sqlParameter
     */
    int executeUpdate(String sql, SqlParameter sqlParameter) throws DaoException;

    /**
     * A literal null as the second argument does not compile: it matches both
     * executeUpdate(String, String) and executeUpdate(String, SqlParameter), and neither is more
     * specific.
     */
    int executeUpdate(String sql, String idName) throws DaoException;

    int executeUpdate(String sql, SqlParameter sqlParameter, String idName) throws DaoException;

    /**
     * 执行存储过程不带返回值
     *
     * @param proc_sql
     * @param sqlParameter
     * @throws DaoException
     */
    void executeCall(String proc_sql, SqlParameter sqlParameter) throws DaoException;

    /**
     * 执行存储过程不带返回值
     *
     * @param proc_sql
     * @throws DaoException
     */
    void executeCall(String proc_sql) throws DaoException;

    /**
     * 执行存储过程 返回callableStatement
     *
     * @param proc_sql
     * @return
     * @throws DaoException
     */
    CallableStatement executeCallReturn(String proc_sql) throws DaoException;

    /**
     * 执行存储过程 返回callableStatement
     *
     * @param proc_sql
     * @param sqlParameter
     * @return
     * @throws DaoException
     */
    CallableStatement executeCallReturn(String proc_sql, SqlParameter sqlParameter) throws DaoException;


    /**
     * 查询返回分页结果期
     *
     * @param sql
     * @param resultSetProcessor
     * @return
     * @throws DaoException
     */
    IPage executeQueryPage(String sql, AbstractPageResultSetProcessor resultSetProcessor, IPage page) throws DaoException;


    /**
     * IPage is raw in both executeQueryPage forms, so a caller must make an unchecked cast to get
     * a typed page back.
     */
    IPage executeQueryPage(String sql, SqlParameter sqlParameter, AbstractPageResultSetProcessor resultSetProcessor, IPage page) throws DaoException;


    /**
     * 查询返回结果数量
     *
     * @param sql
     * @return
     * @throws DaoException
     */
    int executeQueryCount(String sql) throws DaoException;


    /**
     * The count is returned as an int, so it cannot represent more than Integer.MAX_VALUE rows.
     */
    int executeQueryCount(String sql, SqlParameter sqlParameter) throws DaoException;

}
