/*
 * Delegates the queries, saves, updates and deletes for one entity type T to a BaseDao.
 * Wrapper-taking methods first stamp the wrapper with thisEOClass, id-based and no-argument
 * methods pass thisEOClass to BaseDao, page-only methods pass neither, and instance-based methods
 * pass only the entities. The BaseDao is built on the first getBaseDao call from the DS annotation
 * and then cached, and setBaseDao can inject one instead. postInitProxy can swap the DS and the
 * entity class, but the new DS only counts if it runs before the first getBaseDao call.
 */
package bp.jdbc.framework.dao.impl;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.wrapper.ConditionQueryWrapper;
import bp.jdbc.framework.dao.wrapper.ConditionUpdateWrapper;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlUpdateWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateOrderWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.SpringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Both field initializers use this.getClass(), so in a subclass the DS annotation and the entity
 * class are read from the concrete subclass, not from this base type.
 */
public class BaseEODaoImpl<T extends BaseEO> implements BaseEODao<T> {

    /** 类上标注的数据源注解 */
    private DS dataSource = BeanReflectUtil.getTypeAnnotation(this.getClass(),DS.class);
    /**数据源操作类实体*/
    private BaseDao baseDao;
    /**
     * 获取EO类的泛型信息。
     */
    public  Class<T> thisEOClass = BeanReflectUtil.getSuperTClass(this.getClass());

    /**
     * 设置数据源操作实体
     * @param baseDao
     */
    @Override
    public void setBaseDao(BaseDao baseDao) {
        // An injected BaseDao is returned by every later getBaseDao call, and dataSource is then
        // never read; passing null makes the next getBaseDao call build one again.
        this.baseDao = baseDao;
    }

    /**
     * 获取数据源实例
     * @return BaseDao
     */
    @Override
    public BaseDao getBaseDao() {
        // Once a BaseDao is built or injected it wins, so a DS set later by postInitProxy no
        // longer changes which BaseDao is used.
        if(baseDao!=null){
            return baseDao;
        }
        // With no DS annotation, or after postInitProxy passed null, the no-argument BaseDao is
        // built and cached.
        if(dataSource==null){
            baseDao= new BaseDao();
            return baseDao;
        }
        // Either annotation value may hold a "${" or "#{" marker; those markers are what the check
        // below looks for.
        String dsName=dataSource.value();
        String dsStoreName=dataSource.storeName();
        // This follows the same rules as IDataSource.setDs. Placeholders are resolved only in a
        // Spring environment, in the value and in the store name.
        if((dsName.contains("#{")||dsName.contains("${")||(dsStoreName!=null && (dsStoreName.contains("#{")||dsStoreName.contains("${")))) && SpringUtil.isSpringEnv()){
            // The environment object is fetched by class name through reflection and used only
            // through reflective resolvePlaceholders calls.
            Object env =  BeanReflectUtil.invoke(true,"bp.spring.util.SpringContextUtil",
                    "getEnvironment");
            // dsName goes through resolvePlaceholders whenever this branch runs, even when only
            // the store name held a marker.
            dsName= (String)BeanReflectUtil.invokeInstance(env,"resolvePlaceholders",
                    new Class[]{String.class},
                    new Object[] { dsName });
            // The store name is resolved only when it holds a marker itself; otherwise it keeps
            // its annotation value.
            if(dsStoreName!=null && (dsStoreName.contains("#{")||dsStoreName.contains("${"))){
                dsStoreName= (String)BeanReflectUtil.invokeInstance(env,
                        "resolvePlaceholders",
                        new Class[]{String.class},
                        new Object[] { dsStoreName });
            }
        }
        // Caching here means placeholder resolution and construction run once per instance, unless
        // setBaseDao later replaces the result.
        baseDao=new BaseDao(dsName,dsStoreName);
        return baseDao;
    }

    /**
     *
     * <p>开启SQL查询构造器</p>
     * <p>Query by SQL Execute wrapper </p>
     *
     * @return <T>  返回查询SQL条件构造器 Query SQL condition constructor :
     * SqlQueryWrapper
     */
    @Override
    public SqlQueryWrapper<T> newSqlQueryWrapper() {
        // Each call builds a new wrapper already bound to thisEOClass, so no wrapper is shared
        // between calls.
        return new SqlQueryWrapper<>(this.thisEOClass);
    }

    /**
     * <p>开启查询条件构造器</p>
     *
     * @return <T>  查询条件构造器 Query condition constructor : ConditionQueryWrapper
     */
    @Override
    public ConditionQueryWrapper<T> newConditionQueryWrapper() {
        return new ConditionQueryWrapper<>(this.thisEOClass);
    }

    /**
     * <p>开启SQL更新构造器</p>
     *
     * @return <T>  返回SQL更新 构造器 UPDATE SQL constructor : SqlUpdateWrapper
     */
    @Override
    public SqlUpdateWrapper<T> newSqlUpdateWrapper() {
        // Update wrappers are bound to the entity class at creation; update and delete below set
        // it on the wrapper again before use.
        return new SqlUpdateWrapper<T>(thisEOClass);
    }

    /**
     * <p>开启条件更新构造器</p>
     *
     * @return <T>  返回条件更新构造器 Update condition constructor : ConditionUpdateWrapper
     */
    @Override
    public ConditionUpdateWrapper<T> newConditionUpdateWrapper() {
        return new ConditionUpdateWrapper<T>(thisEOClass);
    }

    /**
     * 根据条件构造器查询一条记录
     *
     * @param queryWrapper 条件构造器
     * @param isTranslateField 是否开启字段翻译
     * @return Record
     */
    @Override
    public Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException {
        // The caller's wrapper is changed in place before delegation, so a wrapper built for
        // another class is run against thisEOClass, and one reused across DAOs keeps the class of
        // the last DAO that handled it.
        queryWrapper.setEOClass(this.thisEOClass);
        return getBaseDao().queryRecordOne(queryWrapper,isTranslateField);
    }

    /**
     * 根据条件构造器查询记录列表
     *
     * @param queryWrapper 条件构造器
     * @param isTranslateField 是否开启字段翻译
     * @return List[ Record ]
     */
    @Override
    public List<Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return getBaseDao().queryRecordList(queryWrapper,isTranslateField);
    }

    /**
     * 根据条件构造器分页查询记录
     *
     * @param queryWrapper 条件构造器
     * @param page 分页类
     * @param isTranslateField 是否开启字段翻译
     * @return 分页对象
     */
    @Override
    public IPage<Record> queryRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, boolean isTranslateField) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return getBaseDao().queryRecordPage(queryWrapper,page,isTranslateField);
    }

    /**
     * 仅开启分页
     *
     * @param page 分页信息
     * @param isTranslateField 是否开启字段翻译
     * @return 分页对象
     */
    @Override
    public IPage<Record> queryRecordPage(IPage<Record> page, boolean isTranslateField) throws DaoException {
        // No wrapper is involved, so no entity class is supplied here; the page object alone is
        // handed to BaseDao.
        return getBaseDao().queryRecordPage(page,isTranslateField);
    }

    /**
     * Instance-based saves pass only the entities to BaseDao, with no entity class, unlike the
     * id-based methods further down.
     */
    @Override
    public  Serializable saveOne(T eo) throws DaoException {
        return this.getBaseDao().saveOne(eo);
    }

    /**
     * The varargs array and the List overload below both go to a BaseDao.save method of the same
     * name.
     */
    @Override
    public  List<Serializable> save( T... eos) throws DaoException {
        return this.getBaseDao().save(eos);
    }

    @Override
    public  List<Serializable> save(List<T> eos) throws DaoException {
        return this.getBaseDao().save(eos);
    }

    @Override
    public Serializable saveOneByState( T eo) throws DaoException {
        return this.getBaseDao().saveOneByState(eo);
    }

    @Override
    public List<Serializable> saveByState(T... eos) throws DaoException {
        return this.getBaseDao().saveByState(eos);
    }

    @Override
    public List<Serializable> saveByState(List<T> eos) throws DaoException {
        return this.getBaseDao().saveByState(eos);
    }

    /**
     * The Return variants hand back entities of type T rather than the Serializable values the
     * plain saves return.
     */
    @Override
    public  T saveOneReturn( T eo) throws DaoException {
        return this.getBaseDao().saveOneReturn(eo);
    }

    @Override
    public  List<T> saveReturn( T... eos) throws DaoException {
        return this.getBaseDao().saveReturn(eos);
    }

    @Override
    public  List<T> saveReturn(List<T> eos) throws DaoException {
        return this.getBaseDao().saveReturn(eos);
    }

    @Override
    public List<T> saveByStateReturn( T... eos) throws DaoException {
        return this.getBaseDao().saveByStateReturn(eos);
    }

    @Override
    public List<T> saveByStateReturn( List<T> eos) throws DaoException {
        return this.getBaseDao().saveByStateReturn(eos);
    }

    /**
     * A T argument selects this overload; any other Serializable selects
     * deleteOneById(Serializable) below, and if T is itself Serializable, a T still binds here as
     * the more specific type.
     */
    @Override
    public Serializable deleteOneById(T eo) throws DaoException {
        return this.getBaseDao().deleteOneById(eo);
    }

    /**
     * The wrapper is stamped with thisEOClass before delegation, as in the query methods, and
     * BaseDao's boolean is returned unchanged.
     */
    @Override
    public boolean delete(UpdateWrapper<T> updateWrapper) throws DaoException {
        updateWrapper.setEOClass(this.thisEOClass);
        return getBaseDao().delete(updateWrapper);
    }

    /**
     * With entity instances, BaseDao.deleteById is called without the entity class; the id-based
     * overloads below add thisEOClass.
     */
    @Override
    public List<Serializable> deleteByIdOfEO(T... eos) throws DaoException {
        return this.getBaseDao().deleteById(eos);
    }

    @Override
    public List<Serializable> deleteByIdOfEO(List<T> eos) throws DaoException {
        return this.getBaseDao().deleteById(eos);
    }

    /**
     * Bare ids carry no entity type, so thisEOClass is passed alongside them to BaseDao.
     */
    @Override
    public  List<Serializable> deleteById(Serializable... ids) throws DaoException {
        return getBaseDao().deleteById(this.thisEOClass,ids);
    }

    @Override
    public  List<Serializable> deleteById(List<Serializable> ids) throws DaoException {
        return getBaseDao().deleteById(this.thisEOClass,ids);
    }

    /**
     * Same as the id overloads above for a single id; the result is whatever BaseDao.deleteOneById
     * returns for thisEOClass.
     */
    @Override
    public Serializable deleteOneById(Serializable id) throws DaoException {
        return getBaseDao().deleteOneById(this.thisEOClass,id);
    }

    @Override
    public  Serializable insertOne(T eo) throws DaoException {
        return this.getBaseDao().insertOne(eo);
    }

    @Override
    public  List<Serializable> insert(T... eos) throws DaoException {
        return this.getBaseDao().insert(eos);
    }

    @Override
    public  List<Serializable> insert(List<T> eos) throws DaoException {
        return this.getBaseDao().insert(eos);
    }

    /**
     * Only the instance goes to BaseDao, as for saves and inserts.
     */
    @Override
    public Serializable updateOneById(T eo)  throws DaoException {
        return getBaseDao().updateOneById(eo);
    }

    /**
     * 根据ID更新不为空的属性，其它忽略
     *
     * @param eos 对象数组
     * @return 含有id的列表
     * @throws DaoException DaoException
     */
    @Override
    public List<Serializable> updateByIdForNotBlankField(T... eos) throws DaoException {
        return this.getBaseDao().updateByIdForNotBlankField(eos);
    }

    /**
     * 根据ID更新不为空的属性，其它忽略
     *
     * @param eos 对象列表
     * @return 含有id的列表
     * @throws DaoException DaoException
     */
    @Override
    public List<Serializable> updateByIdForNotBlankField(List<T> eos) throws DaoException {
        return this.getBaseDao().updateByIdForNotBlankField(eos);
    }

    /**
     * 根据ID更新不为空的属性，其它忽略
     *
     * @param eo 对象
     * @return 含有id的
     * @throws DaoException DaoException
     */
    @Override
    public Serializable updateOneByIdForNotBlankField(T eo) throws DaoException {
        return this.getBaseDao().updateOneByIdForNotBlankField(eo);

    }

    /**
     * 根据条件构造器更新
     *
     * @param updateWrapper 条件构造器
     * @return boolean
     * @throws DaoException DaoException
     */
    @Override
    public boolean update( UpdateWrapper<T> updateWrapper) throws DaoException {
        updateWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().update(updateWrapper);
    }

    /**
     * 根据条件构造器，使用更新数据对象更新
     *
     * @param updateEO 更新数据对象
     * @param updateWrapper 条件构造器
     * @return boolean
     * @throws DaoException DaoException
     */
    @Override
    public boolean update( T updateEO, UpdateWrapper<T> updateWrapper) throws DaoException {
        updateWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().update(updateEO,updateWrapper);
    }

    @Override
    public List<Serializable> updateById(T... eos) throws DaoException {
        return this.getBaseDao().updateById(eos);
    }

    @Override
    public List<Serializable> updateById(List<T> eos) throws DaoException {
        return this.getBaseDao().updateById(eos);
    }

    /**
     * Without a wrapper, the entity class is handed to BaseDao directly rather than stamped onto a
     * wrapper.
     */
    @Override
    public List<T> queryAll() throws DaoException {
        return this.getBaseDao().queryAll(this.thisEOClass);
    }

    /**
     * 根据条件构造器，所需要的查询条件，查询数据集合
     *
     * @param queryWrapper 查询条件构造器
     * @return 返回集合
     * @throws DaoException
     */
    @Override
    public List<T> queryAll( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryAll(queryWrapper);
    }

    /**
     * 根据条件构造器查询数据列表
     *
     * @param queryWrapper 查询条件构造器
     * @return 返回集合
     * @throws DaoException DaoException
     */
    @Override
    public List<T> queryList( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryList(queryWrapper);
    }

    /**
     * 根据条件构造器分页查询
     *
     * @param queryWrapper 条件构造器
     * @param page 分页信息
     * @return 返回分页对象
     * @throws DaoException DaoException
     */
    @Override
    public IPage<T> queryPage( QueryWrapper<T> queryWrapper,
                                         IPage<T> page) throws DaoException {
        // Both the wrapper and the page go to BaseDao, with the wrapper stamped first; the
        // returned page comes from BaseDao.
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryPage(queryWrapper,page);
    }

    /**
     * <p>仅开启分页</p>
     *
     * @param page 分页对象
     * @return 返回一个分页对象
     * @throws DaoException
     */
    @Override
    public IPage<T> queryPage(IPage<T> page) throws DaoException {
        return this.getBaseDao().queryPage(page);
    }

    /**
     * 根据条件构造器查询单个值
     *
     * @param queryWrapper 条件构造器
     * @return 返回一条对应的数据
     */
    @Override
    public <V> V queryValue( QueryWrapper<T> queryWrapper) throws DaoException {
        // V is inferred from the caller's target type and is not checked here, so a type mismatch
        // surfaces as a ClassCastException at the caller.
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryValue(queryWrapper);
    }

    /**
     * 根据条件构造器查询值列表
     *
     * @param queryWrapper 条件构造器
     * @return 返回值列表
     */
    @Override
    public <V> List<V> queryValueList( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryValueList(queryWrapper);
    }


    /**
     * 通过条件 查询一行
     *
     * @param queryWrapper 条件构造器
     * @return 返回一行数据
     */
    @Override
    public T queryOne(QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return getBaseDao().queryOne(queryWrapper);
    }

    /**
     * 使用主键进行查询。
     *
     * @param id 主键值
     * @return 返回对象
     */
    @Override
    public T queryOneById(Serializable id) throws DaoException {
        // The id is paired with thisEOClass, as in the id-based deletes, since the id alone names
        // no entity type.
        return this.getBaseDao().queryOneById(this.thisEOClass,id);
    }


    /**
     * <p>根据条件构造器查询数量</p>
     *
     * @param queryWrapper 条件构造器
     * @return 返回对应的数量
     */
    @Override
    public int queryCount( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryCount(queryWrapper);
    }


    /**
     * <p>查询 当前EO数据 的 总数量</p>
     *
     * @return 返回对应的数量
     */
    @Override
    public int queryCount() throws DaoException {
        // The no-argument count passes thisEOClass directly, like queryAll().
        return getBaseDao().queryCount(this.thisEOClass);
    }

    @Override
    public List<Serializable> queryIds( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryIds(queryWrapper);
    }

    @Override
    public Serializable queryId( QueryWrapper<T> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(this.thisEOClass);
        return this.getBaseDao().queryId(queryWrapper);
    }

    /**
     * <p>根据条件，对于对象 进行排序。</p>
     *
     * @param updateOrderWrapper 排序条件
     * @throws DaoException DaoException
     */
    @Override
    public void updateOrderNo( UpdateOrderWrapper<T> updateOrderWrapper) throws DaoException {
        // Unlike the other wrapper methods, the wrapper runs itself: execute receives this DAO's
        // BaseDao, so ordering logic sits in the wrapper, not in BaseDao.
        updateOrderWrapper.setEOClass(this.thisEOClass);
        // getBaseDao is called here as well, so a first call to updateOrderNo also triggers the
        // lazy build.
        updateOrderWrapper.execute(this.getBaseDao());
    }
    /**
     * Replaces both values the field initializers read by reflection; eoClass is a raw Class
     * assigned to Class<T> unchecked, and the new DS is ignored once a BaseDao is cached.
     */
    @Override
    public void postInitProxy(Class eoClass, DS dataSource) {
        this.dataSource= dataSource;
        // Wrappers stamped or created after this call get eoClass; wrappers created earlier keep
        // the class they were built with until a wrapper-taking method stamps them again.
        this.thisEOClass=eoClass;
    }
}
