package bp.jdbc.framework.service.itf;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.wrapper.INewWrapper;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateOrderWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;

import java.io.Serializable;
import java.util.List;

/**
 * 基础服务接口<br/>
 * 该接口提供了对实体EO进行增删改查等操作的方法。
 *
 * @param <T> 实体EO类型
 */
@SuppressWarnings(value = "all")
public interface IBaseEOService<T extends BaseEO> extends INewWrapper<T> {

    /**
     * Returns the row as a Record without mapping it to T; isTranslateField asks for the column
     * labels to be translated to field names.
     */
    Record getRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField);

    /**
     * 获得多个不会处理成实体EO对象的Record。
     *
     * @param queryWrapper   查询包装器
     * @param isTranslateField 是否开启字段翻译
     * @return Record列表
     */
    List<Record> getRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField);

    /**
     * Field translation is off unless the caller asks for it with the two-argument form.
     */
    default Record getRecordOne(QueryWrapper<T> queryWrapper) {
        return this.getRecordOne(queryWrapper, false);
    }

    /**
     * Same default as getRecordOne: no field translation.
     */
    default List<Record> getRecordList(QueryWrapper<T> queryWrapper) {
        return this.getRecordList(queryWrapper, false);
    }

    /**
     * Page of raw Records filtered by the wrapper; the page argument carries the paging condition.
     */
    IPage<Record> getRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> iPage, boolean isTranslateField);

    /**
     * Paging over Records with no query condition.
     */
    IPage<Record> getRecordPage(IPage<Record> iPage, boolean isTranslateField);

    /**
     * Defaults to no field translation.
     */
    default IPage<Record> getRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> iPage) {
        return getRecordPage(queryWrapper, iPage, false);
    }

    /**
     * Defaults to no field translation.
     */
    default IPage<Record> getRecordPage(IPage<Record> iPage) {
        return getRecordPage(iPage, false);
    }

    /**
     * 获得基础EO数据访问接口实例。
     *
     * @return 基础EO数据访问接口
     */
    BaseEODao<T> getEODao();

    /**
     * DAO接口实例。
     *
     * @return DAO接口
     */
    default BaseDao getBaseDao() {
        // Taken from the entity DAO on each call, so it follows that DAO rather than a copy held
        // by the service.
        return getEODao().getBaseDao();
    }

    /**
     * 插入或更新EO。
     *
     * @param eo 实体EO
     * @return 主键值
     */
    public Serializable saveOne(T eo);

    /**
     * 可变形参批量插入或更新EO。
     *
     * @param eos 实体EO
     * @return List
     */
    public List<Serializable> save(T... eos);

    /**
     * 根据List批量插入或更新EO。
     *
     * @param eos 实体EO
     * @return List
     */
    public List<Serializable> save(List<T> eos);

    Serializable saveOneByState(T eo);

    List<Serializable> saveByState(T... eos);

    List<Serializable> saveByState(List<T> eos);

    /**
     * These overloads return the saved entities instead of their primary keys.
     */
    T saveOneReturn(T eo);

    List<T> saveReturn(T... eos);

    List<T> saveReturn(List<T> eos);

    List<T> saveByStateReturn(T... eos);

    List<T> saveByStateReturn(List<T> eos);

    /**
     * 根据实体EO的主键删除EO。
     *
     * @param eo 实体EO
     * @return 主键值
     */
    public Serializable deleteOneById(T eo);

    /**
     * @param deleteWrapper 删除包装器
     * @desc 根据删除包装器进行删除操作。
     * @return 删除结果
     */
    public boolean delete(UpdateWrapper<T> deleteWrapper);

    /**
     * 可变形参批量按照Id删除EO。
     *
     * @param eos 实体EO
     * @return 主键值列表
     */
    public List<Serializable> deleteByIdOfEO(T... eos);

    /**
     * 根据List批量按照Id删除EO。
     *
     * @param eos 实体EO
     * @return 主键值列表
     */
    public List<Serializable> deleteByIdOfEO(List<T> eos);

    /**
     * 可变形参根据主键列表删除EO。
     *
     * @param pkIds 主键列表
     * @return 主键值列表
     */
    public List<Serializable> deleteById(Serializable... pkIds);

    /**
     * 单参根据主键列表删除EO。
     *
     * @param pkIds 主键列表
     * @return 主键值列表
     */
    public List<Serializable> deleteById(List<Serializable> pkIds);

    /**
     * 根据主键删除EO。
     *
     * @param pkId 主键值
     * @return 主键值
     */
    public Serializable deleteOneById(Serializable pkId);

    /**
     * 插入元素。
     *
     * @param t 插入的元素
     * @return 主键值
     */
    Serializable insertOne(T t);

    /**
     * 可变形参插入多个元素。
     *
     * @param eos 插入的元素
     * @return List
     */
    List<Serializable> insert(T... eos);

    /**
     * List插入多个元素。
     *
     * @param eos List
     * @return List
     */
    List<Serializable> insert(List<T> eos);

    /**
     * 单个元素更新。
     *
     * @param t 实体EO
     * @return 主键值
     */
    public Serializable updateOneById(T t);

    List<Serializable> updateByIdForNotBlankField(T... eos);

    List<Serializable> updateByIdForNotBlankField(List<T> eos);

    Serializable updateOneByIdForNotBlankField(T eo);

    /**
     * @param updateWrapper 更新包装器
     * @desc 根据更新包装器进行更新操作。
     */
    boolean update(UpdateWrapper<T> updateWrapper);

    /**
     * Takes both an entity and an update wrapper, unlike the wrapper-only update above.
     */
    boolean update(T eo, UpdateWrapper<T> updateWrapper);

    /**
     * @param eos 实体EO
     * @desc 根据主键批量更新EO。
     *
     */
    List<Serializable> updateById(T... eos);

    List<Serializable> updateById(List<T> eos);

    /**
     * Unfiltered counterpart of getAll(QueryWrapper).
     */
    List<T> getAll();

    List<T> getAll(QueryWrapper<T> queryWrapper);

    /**
     * 查询实体EO列表
     *
     * @param queryWrapper 查询包装器
     * @return 实体EO列表
     */
    List<T> getList(QueryWrapper<T> queryWrapper);

    /**
     * 分页查询
     *
     * @param queryWrapper 查询包装器
     * @param iPage        分页条件
     * @return 分页结果
     */
    IPage<T> getPage(QueryWrapper<T> queryWrapper, IPage<T> iPage);

    /**
     * 分页查询
     *
     * @param iPage 分页条件
     * @return 分页结果
     */
    IPage<T> getPage(IPage<T> iPage) throws DaoException;

    /**
     * 查询值
     *
     * @return Object类型
     */
    <V> V getValue(QueryWrapper<T> queryWrapper);

    <V> List<V> getValueList(QueryWrapper<T> queryWrapper);

    /**
     * 传入queryWrapper查询
     *
     * @param query eo查询对象
     */
    T getOne(QueryWrapper<T> query);

    /**
     * 根据主键查询。
     *
     * @return 实体EO
     */
    T getOneById(Serializable pkId);

    /**
     * 不带查询条件的统计
     *
     * @return int
     */
    int getCount();

    /**
     * 带查询条件的统计
     *
     * @param queryWrapper query查询条件
     * @return int
     */
    int getCount(QueryWrapper<T> queryWrapper);

    /**
     * 根据查询条件获得主键值列表
     *
     * @param queryWrapper query查询条件
     * @return 主键值列表
     */
    List<Serializable> getIds(QueryWrapper<T> queryWrapper);

    /**
     * 根据查询条件获得主键值
     *
     * @return 主键值
     */
    Serializable getId(QueryWrapper<T> queryWrapper);

    void updateOrderNo(UpdateOrderWrapper<T> updateOrderWrapper);


}
