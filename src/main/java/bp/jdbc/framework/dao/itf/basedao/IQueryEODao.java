package bp.jdbc.framework.dao.itf.basedao;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;
import java.util.List;

/**
 * Read side shared by IEODao. Each method infers T from its Class, QueryWrapper or IPage argument,
 * so that argument decides the entity type. In queryValue and queryValueList, V is set only by the
 * caller's target type. A mismatch with the actual column value therefore surfaces as a
 * ClassCastException where the value or element is used, not at compile time.
 */
public interface IQueryEODao {
    /**
     * 查询所有数据
     *
     * @param clazz
     * @return
     */
    <T extends BaseEO> List<T> queryAll(Class<T> clazz) throws DaoException;

    /**
     * 条件查询所有数据
     *
     * @return
     */
    <T extends BaseEO> List<T> queryAll(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 带排序分页 查询所有数据
     *
     * @param queryWrapper 排序分页等
     * @return
     */
    <T extends BaseEO> List<T> queryList(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 查询Object分页列表数据：
     *
     * @param queryWrapper
     * @param page
     * @return
     */
    <T extends BaseEO> IPage<T> queryPage(QueryWrapper<T> queryWrapper, IPage<T> page) throws DaoException;

    /**
     * 查询Object分页列表数据：
     *
     * @param page
     * @return
     */
    <T extends BaseEO> IPage<T> queryPage(IPage<T> page) throws DaoException;

    /**
     * 根据查询条件，查询1行Value 值
     *
     * @param queryWrapper
     * @param <V>
     * @return
     */
    <T extends BaseEO, V> V queryValue(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据查询条件，查询多行Value 值
     *
     * @param queryWrapper
     * @param <V>
     * @return
     */
    <T extends BaseEO, V> List<V> queryValueList(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据查询条件，查询1行实体对象
     *
     * @param queryWrapper
     * @return
     */
    <T extends BaseEO> T queryOne(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据ID获取实体对象
     *
     * @param clazz
     * @param id
     */
    <T extends BaseEO> T queryOneById(Class<T> clazz, Serializable id) throws DaoException;

    /**
     * 查询数据条数
     *
     * @param queryWrapper
     * @return
     */
    <T extends BaseEO> int queryCount(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 查询数据条数
     *
     * @return
     */
    <T extends BaseEO> int queryCount(Class<T> clazz) throws DaoException;

    /**
     * Query ID by Java Bean Parameters
     */
    <T extends BaseEO> List<Serializable> queryIds(QueryWrapper<T> queryWrapper) throws DaoException;


    /**
     * Query ID by Java Bean Parameters
     */
    <T extends BaseEO> Serializable queryId(QueryWrapper<T> queryWrapper) throws DaoException;

}
