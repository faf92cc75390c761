/*
 * Declares the write side of an entity DAO that is not tied to one entity type: save, insert,
 * update and delete for any BaseEO subtype, on top of the reads inherited from IQueryEODao. Most
 * operations come in single, varargs and List overloads. Most methods return Serializable values,
 * or lists of them, while the Return variants give back entities of the caller's type. The
 * NeedCommit variants take a caller-supplied JdbcTransaction, which the other methods here do not.
 * Every method can throw DaoException.
 */
package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;
import java.util.List;

/**
 * The type parameter is declared per method, not on the interface, so one implementation serves
 * every BaseEO subtype. T is inferred from the entity arguments or the wrapper's type argument.
 * The deleteById overloads that take only ids need an explicit Class, since ids carry no entity
 * type. A List argument binds to the List overload, not to the varargs one. Calling the generic
 * varargs methods makes the compiler warn about unchecked generic array creation at the call site.
 */
public interface IEODao extends IQueryEODao {
    /**
     * 保存持久性实体对象
     *
     * @param entity
     * @return
     */
    <T extends BaseEO> Serializable saveOne(T entity) throws DaoException;

    <T extends BaseEO> List<Serializable> save(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> save(List<T> entities) throws DaoException;

    <T extends BaseEO> Serializable saveOneByState(T entity) throws DaoException;

    <T extends BaseEO> Serializable saveOneByStateNeedCommit(JdbcTransaction jdbcTransaction, T entity) throws DaoException;

    <T extends BaseEO> List<Serializable> saveByState(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> saveByState(List<T> entities) throws DaoException;

    <T extends BaseEO> List<Serializable> saveByStateNeedCommit(JdbcTransaction jdbcTransaction, T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> saveByStateNeedCommit(JdbcTransaction jdbcTransaction, List<T> entities) throws DaoException;

    /**
     * 保存持久性实体对象并返回
     *
     * @param entity
     * @return
     */
    <T extends BaseEO> T saveOneReturn(T entity) throws DaoException;

    <T extends BaseEO> List<T> saveReturn(T... entities) throws DaoException;

    <T extends BaseEO> List<T> saveReturn(List<T> entities) throws DaoException;

    <T extends BaseEO> List<T> saveByStateReturn(T... entities) throws DaoException;

    <T extends BaseEO> List<T> saveByStateReturn(List<T> entities) throws DaoException;

    /**
     * 根据ID删除对象
     *
     * @param entity
     */
    <T extends BaseEO> Serializable deleteOneById(T entity) throws DaoException;

    <T extends BaseEO> boolean delete(UpdateWrapper<T> updateWrapper) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteById(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteById(List<T> entities) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteById(Class<T> domainClass, Serializable... ids) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteById(Class<T> domainClass, List<Serializable> ids) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> domainClass, Serializable... ids) throws DaoException;

    <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction jdbcTransaction, Class<T> domainClass, List<Serializable> ids) throws DaoException;

    <T extends BaseEO> Serializable deleteOneById(Class<T> domainClass, Serializable id) throws DaoException;


    /**
     * 插入持久性实体对象
     *
     * @param entity
     */
    <T extends BaseEO> Serializable insertOne(T entity) throws DaoException;

    <T extends BaseEO> List<Serializable> insert(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> insert(List<T> entities) throws DaoException;


    /**
     * 更新持久性实体对象
     *
     * @param entity
     */
    <T extends BaseEO> Serializable updateOneById(T entity) throws DaoException;

    <T extends BaseEO> List<Serializable> updateByIdForNotBlankField(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> updateByIdForNotBlankField(List<T> entities) throws DaoException;

    <T extends BaseEO> Serializable updateOneByIdForNotBlankField(T entity) throws DaoException;

    <T extends BaseEO> boolean update(T entity, UpdateWrapper<T> updateWrapper) throws DaoException;

    <T extends BaseEO> boolean update(UpdateWrapper<T> updateWrapper) throws DaoException;

    <T extends BaseEO> List<Serializable> updateById(T... entities) throws DaoException;

    <T extends BaseEO> List<Serializable> updateById(List<T> entities) throws DaoException;

}
