package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;
import java.util.List;

/**
 * Every method takes a JdbcTransaction as its first argument, so several calls can run against the
 * same transaction object. deleteByParentIdNeedCommit returns nothing, while the id and entity
 * deletes return a List of Serializable values. The Class argument comes before the ids, but
 * overload binding still follows the varargs rule. An ArrayList<Long> of ids binds to the
 * Serializable... form as one single id, so pass a List<Serializable>.
 */
public interface ITransactionDao {

    <T extends BaseEO> void deleteByParentIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> childClass, Serializable... parentIds) throws DaoException;

    <T extends BaseEO> void deleteByParentIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> childClass, List<Serializable> parentIds) throws DaoException;

    /**
     * deleteById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param clazz
     * @param ids
     */
    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> clazz, Serializable... ids) throws DaoException;

    /**
     * deleteById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param clazz
     * @param ids
     */
    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> clazz, List<Serializable> ids) throws DaoException;


    /**
     * deleteById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, T... entities) throws DaoException;

    /**
     * deleteById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, List<T> entities) throws DaoException;


    /**
     * insert 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> insertNeedCommit(JdbcTransaction jdbcTransaction, T... entities) throws DaoException;

    /**
     * insert 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> insertNeedCommit(JdbcTransaction jdbcTransaction, List<T> entities) throws DaoException;

    /**
     * updateById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> updateByIdNeedCommit(JdbcTransaction jdbcTransaction, T... entities) throws DaoException;

    /**
     * updateById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> updateByIdNeedCommit(JdbcTransaction jdbcTransaction, List<T> entities) throws DaoException;


    /**
     * updateById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> updateByIdForNotBlankFieldNeedCommit(JdbcTransaction jdbcTransaction, T... entities) throws DaoException;

    /**
     * updateById 需要事务方式调用
     *
     * @param <T>
     * @param jdbcTransaction
     * @param entities
     */
    <T extends BaseEO> List<Serializable> updateByIdForNotBlankFieldNeedCommit(JdbcTransaction jdbcTransaction, List<T> entities) throws DaoException;

}
