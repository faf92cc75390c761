package bp.jdbc.framework.dao.itf;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.proxy.IEOPostInitProxy;
import bp.jdbc.framework.dao.wrapper.INewWrapper;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateOrderWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;

import java.io.Serializable;
import java.util.List;

/**
 * DAO bound to one entity type T, so id-based calls such as queryOneById and deleteById need no
 * Class argument. Batch writes come as T... plus List<T> pairs; the List form avoids the unchecked
 * generic-array warning that T... gives callers.
 */
public interface BaseEODao<T extends BaseEO> extends IEOPostInitProxy, INewWrapper<T> {

    /**
     * 查询Record单笔数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException;

    /**
     * 查询Record列表数据：
     * 可跨实体对象进行联合查询，使用自定义sql
     *
     * @param queryWrapper
     * @return
     * @throws DaoException
     */
    List<Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException;

    /**
     * Always passes isTranslateField = false; callers that need true must call the two-argument form.
     */
    default Record queryRecordOne(QueryWrapper<T> queryWrapper) throws DaoException {
        return this.queryRecordOne(queryWrapper, false);
    }

    default List<Record> queryRecordList(QueryWrapper<T> queryWrapper) throws DaoException {
        return this.queryRecordList(queryWrapper, false);
    }


    /**
     * 查询Record分页列表数据：
     *
     * @param queryWrapper
     * @param page
     * @return
     */
    IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, boolean isTranslateField) throws DaoException;

    /**
     * 查询Record分页列表数据：
     *
     * @param page
     * @return
     */
    IPage<Record> queryRecordPage(IPage<Record> page, boolean isTranslateField) throws DaoException;


    /**
     * Same default as above: isTranslateField is fixed to false and the page object is forwarded as given.
     */
    default IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page) throws DaoException {
        return this.queryRecordPage(queryWrapper, page, false);
    }


    default IPage<Record> queryRecordPage(IPage<Record> page)
            throws DaoException {
        return this.queryRecordPage(page, false);
    }


    /**
     * 保存持久性实体对象
     *
     * @param entity
     * @return
     */
    Serializable saveOne(T entity) throws DaoException;

    /**
     * These return Serializable values; saveReturn and saveByStateReturn hand back T instances
     * instead.
     */
    List<Serializable> save(T... entities) throws DaoException;

    List<Serializable> save(List<T> entities) throws DaoException;

    Serializable saveOneByState(T entity) throws DaoException;

    List<Serializable> saveByState(T... entities) throws DaoException;

    List<Serializable> saveByState(List<T> entities) throws DaoException;

    /**
     * 保存持久性实体对象并返回
     *
     * @param entity
     * @return
     */
    T saveOneReturn(T entity) throws DaoException;

    List<T> saveReturn(T... entities) throws DaoException;

    List<T> saveReturn(List<T> entities) throws DaoException;

    List<T> saveByStateReturn(T... entities) throws DaoException;

    List<T> saveByStateReturn(List<T> entities) throws DaoException;

    /**
     * 根据ID删除对象
     *
     * @param entity
     */
    Serializable deleteOneById(T entity) throws DaoException;

    /**
     * Wrapper-based delete and update report a boolean, while the id-based deletes and updates
     * return a List of Serializable values.
     */
    boolean delete(UpdateWrapper<T> updateWrapper) throws DaoException;

    /**
     * This cannot share the name deleteById. List<T> and List<Serializable> both erase to List, so
     * deleteById(List<T>) would clash with deleteById(List<Serializable>) below.
     */
    List<Serializable> deleteByIdOfEO(T... entities) throws DaoException;

    List<Serializable> deleteByIdOfEO(List<T> entities) throws DaoException;

    /**
     * Only a List<Serializable> binds here. An ArrayList<Long> variable resolves to
     * deleteById(Serializable...) as one single id.
     */
    List<Serializable> deleteById(List<Serializable> ids) throws DaoException;

    List<Serializable> deleteById(Serializable... ids) throws DaoException;

    Serializable deleteOneById(Serializable id) throws DaoException;


    /**
     * 插入持久性实体对象
     *
     * @param entity
     */
    Serializable insertOne(T entity) throws DaoException;

    List<Serializable> insert(T... entities) throws DaoException;

    List<Serializable> insert(List<T> entities) throws DaoException;


    /**
     * 更新持久性实体对象
     *
     * @param entity
     */
    Serializable updateOneById(T entity) throws DaoException;

    List<Serializable> updateByIdForNotBlankField(T... entities) throws DaoException;

    List<Serializable> updateByIdForNotBlankField(List<T> entities) throws DaoException;

    Serializable updateOneByIdForNotBlankField(T entity) throws DaoException;

    boolean update(UpdateWrapper<T> updateWrapper) throws DaoException;

    boolean update(T entity, UpdateWrapper<T> updateWrapper) throws DaoException;

    List<Serializable> updateById(T... entities) throws DaoException;

    List<Serializable> updateById(List<T> entities) throws DaoException;


    /**
     * 查询所有数据
     *
     * @return
     */
    List<T> queryAll() throws DaoException;

    /**
     * 条件查询所有数据
     *
     * @return
     */
    List<T> queryAll(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 带排序分页 查询所有数据
     *
     * @param queryWrapper 排序分页等
     * @return
     */
    List<T> queryList(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 查询Object分页列表数据：
     *
     * @param queryWrapper
     * @param page
     * @return
     */
    IPage<T> queryPage(QueryWrapper<T> queryWrapper, IPage<T> page) throws DaoException;

    /**
     * 查询Object分页列表数据：
     *
     * @param page
     * @return
     */
    IPage<T> queryPage(IPage<T> page) throws DaoException;

    /**
     * 根据查询条件，查询1行Value 值
     *
     * @param queryWrapper
     * @param <V>
     * @return
     */
    <V> V queryValue(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据查询条件，查询多行Value 值
     *
     * @param queryWrapper
     * @param <V>
     * @return
     */
    <V> List<V> queryValueList(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据查询条件，查询1行实体对象
     *
     * @param queryWrapper
     * @return
     */
    T queryOne(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 根据ID获取实体对象
     *
     * @param id
     */
    T queryOneById(Serializable id) throws DaoException;

    /**
     * 查询数据条数
     *
     * @param queryWrapper
     * @return
     */
    int queryCount(QueryWrapper<T> queryWrapper) throws DaoException;

    /**
     * 查询数据条数
     *
     * @return
     */
    int queryCount() throws DaoException;

    /**
     * Query ID by Java Bean Parameters
     */
    List<Serializable> queryIds(QueryWrapper<T> queryWrapper) throws DaoException;


    /**
     * Query ID by Java Bean Parameters
     */
    Serializable queryId(QueryWrapper<T> queryWrapper) throws DaoException;

    void updateOrderNo(UpdateOrderWrapper<T> updateOrderWrapper) throws DaoException;
}
