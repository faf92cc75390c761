/*
 * Gives each entity type T a service layer that forwards every read, write, delete and
 * wrapper-factory call to a DAO of type D, converting the DAO's DaoException into
 * ServiceException. The DAO is obtained in one of two ways. Inside Spring, it is field-injected
 * after construction. Outside Spring, the constructor asks BeanReflectUtil.getSuperTClass for the
 * class at index 1 of the runtime class, then tries ServiceLoader first and DaoLocator second. The
 * only other state is thisEOClass, resolved through the same utility in a field initialiser, and
 * every wrapper built here is bound to it. All delegating methods reach the DAO through getEODao,
 * so overriding that accessor redirects all of them.
 */
package bp.jdbc.framework.service.impl;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.itf.BaseEODao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import bp.jdbc.framework.dao.wrapper.ConditionQueryWrapper;
import bp.jdbc.framework.dao.wrapper.ConditionUpdateWrapper;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlUpdateWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateOrderWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.service.itf.IBaseEOService;
import bp.jdbc.framework.util.Record;
import bp.pub.exception.ServiceException;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.SpringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.ServiceLoader;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * ----------------------------------------------------------------------------------------
 * Program Name:
 * BaseEOServiceImpl.java
 * Purpose:
 * 模型对象基础Service服务实现类，基于泛型的EO及EODao，内置BaseEODao自动注入实例
 * ----------------------------------------------------------------------------------------
 * 参数说明：
 * T extends BaseEO          - 业务对象泛型，必须继承BaseEO抽象类
 * D extends BaseEODao[T]     - 数据访问操作对象泛型，必须继承BaseEODao及带一个提供T泛型参数
 * ----------------------------------------------------------------------------------------
 * </pre>
 */
public class BaseEOServiceImpl<T extends BaseEO, D extends BaseEODao<T>> implements IBaseEOService<T> {

	/**
	 * 当前实体的EO类对象
	 */
	@SuppressWarnings("unchecked")
	private Class<T> thisEOClass = BeanReflectUtil.getSuperTClass(getClass());

	/**
	 * 数据访问操作实例
	 */
	@Autowired
	public D baseEODao;

	/**
	 * 初始化构造函数
	 */
	public BaseEOServiceImpl() {
		// 加载实例
		newBaseEODao();
	}

	/**
	 * 加载baseEODao
	 */
	@SuppressWarnings("unchecked")
	private void newBaseEODao() {
		// 非Spring环境，执行
		if (!SpringUtil.isSpringEnv()) {
			// 获取数据访问操作泛型参数
			Class<D> daoClass = BeanReflectUtil.getSuperTClass(this.getClass(), 1);
			// spi加载器
			ServiceLoader<D> serviceLoader = ServiceLoader.load(daoClass);
			// 取第一个Dao实例
			baseEODao = serviceLoader.findFirst().orElseGet(() -> null);
			// spi未获取到，执行
			if (baseEODao == null) {
				// 使用dao定位器获取
				baseEODao = DaoLocator.lookup(daoClass);
			}
			// 进行空判断
			if (baseEODao == null) {
				// Reached only outside Spring, when neither the first ServiceLoader provider nor
				// DaoLocator yields a DAO. Throwing here aborts construction, so in that mode no
				// service instance can exist with a null DAO. The error is a NullPointerException
				// rather than a ServiceException, so callers that handle only the service
				// exception type will not catch it. Inside Spring this block is skipped, and
				// baseEODao stays null until the container injects the field after the constructor
				// returns.
				throw new NullPointerException("Failed to initialize baseEODao bean");
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public D getEODao() {
		// Every other method reads the DAO through this accessor instead of the field, so a
		// subclass override changes the target of all delegates at once. Inside Spring it returns
		// null until field injection has run, and any delegate called before then fails with a
		// NullPointerException, not a ServiceException.
		return baseEODao;
	}

	/** {@inheritDoc} */
	@Override
	public Record getRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField) {
		try {
			// Service names map to DAO names by turning the get prefix into query. The wrapper and
			// the translate flag are passed unchanged, and the DAO's Record is returned directly,
			// with no extra processing.
			return getEODao().queryRecordOne(queryWrapper, isTranslateField);
		} catch (DaoException e) {
			// Only DaoException is converted. ServiceException must be unchecked, because no
			// method here declares it in a throws clause. Any other runtime exception raised by
			// the DAO reaches the caller unwrapped. The same try, delegate and wrap pattern
			// repeats in every method below.
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Record> getRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField) {
		try {
			return getEODao().queryRecordList(queryWrapper, isTranslateField);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public IPage<Record> getRecordPage(QueryWrapper<T> queryWrapper, IPage<Record> page, boolean isTranslateField) {
		try {
			// This overload applies the wrapper's conditions before paging. The overload below
			// hands only the page object to the DAO's two-argument form.
			return getEODao().queryRecordPage(queryWrapper, page, isTranslateField);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public IPage<Record> getRecordPage(IPage<Record> page, boolean isTranslateField) {
		try {
			return getEODao().queryRecordPage(page, isTranslateField);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public SqlQueryWrapper<T> newSqlQueryWrapper() {
		// Each call builds a fresh wrapper bound to thisEOClass, so no wrapper is shared between
		// callers. The field initialiser runs before any method can be invoked, so the class is
		// already resolved here.
		return new SqlQueryWrapper<T>(thisEOClass);
	}

	/** {@inheritDoc} */
	@Override
	public ConditionQueryWrapper<T> newConditionQueryWrapper() {
		return new ConditionQueryWrapper<T>(thisEOClass);
	}

	/** {@inheritDoc} */
	@Override
	public SqlUpdateWrapper<T> newSqlUpdateWrapper() {
		// Update wrappers come in the same two styles as the query wrappers, SQL-based and
		// condition-based. Both are typed by the same entity class, which lets them be passed to
		// update and delete below.
		return new SqlUpdateWrapper<T>(thisEOClass);
	}

	/** {@inheritDoc} */
	@Override
	public ConditionUpdateWrapper<T> newConditionUpdateWrapper() {
		return new ConditionUpdateWrapper<T>(thisEOClass);
	}

	/** {@inheritDoc} */
	@Override
	public Serializable saveOne(T eo) {
		try {
			// saveOne, save and their ByState and Return variants differ only in which DAO method
			// they call. The service adds nothing beyond exception conversion, so any behavioural
			// difference between them comes entirely from the DAO.
			return getEODao().saveOne(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> save(T... eos) {
		try {
			// The varargs array is forwarded as a single argument to the DAO. A call with no
			// arguments therefore passes an empty array, and how empty or null input is treated is
			// decided by the DAO.
			return getEODao().save(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> save(List<T> eos) {
		try {
			return getEODao().save(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable saveOneByState(T eo) {
		try {
			return getEODao().saveOneByState(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> saveByState(T... eos) {
		try {
			return getEODao().saveByState(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> saveByState(List<T> eos) {
		try {
			return getEODao().saveByState(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public T saveOneReturn(T eo) {
		try {
			// The Return variants hand back entity objects instead of identifiers, returning
			// exactly what the DAO produced.
			return getEODao().saveOneReturn(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> saveReturn(T... eos) {
		try {
			return getEODao().saveReturn(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}

	}

	/** {@inheritDoc} */
	@Override
	public List<T> saveReturn(List<T> eos) {
		try {
			return getEODao().saveReturn(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> saveByStateReturn(T... eos) {
		try {
			return getEODao().saveByStateReturn(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> saveByStateReturn(List<T> eos) {
		try {
			return getEODao().saveByStateReturn(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable deleteOneById(T eo) {
		try {
			// There are two deleteOneById overloads: this one takes the entity, and a later one
			// takes a bare Serializable id. The compile-time argument type decides which DAO
			// method runs.
			return getEODao().deleteOneById(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean delete(UpdateWrapper<T> updateWrapper) {
		try {
			return getEODao().delete(updateWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> deleteByIdOfEO(T... eos) {
		try {
			return getEODao().deleteByIdOfEO(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> deleteByIdOfEO(List<T> eos) {
		try {
			return getEODao().deleteByIdOfEO(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public List<Serializable> deleteById(Serializable... ids) {
		try {
			// Ids are passed straight through. The resulting list holds whatever the DAO reports
			// for the delete, for example one entry per id when it chooses to report that way.
			return getEODao().deleteById(ids);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public List<Serializable> deleteById(List<Serializable> ids) {
		try {
			return getEODao().deleteById(ids);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable deleteOneById(Serializable id) {
		try {
			return getEODao().deleteOneById(id);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable insertOne(T eo) {
		try {
			return getEODao().insertOne(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> insert(T... eos) {
		try {
			return getEODao().insert(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> insert(List<T> eos) {
		try {
			return getEODao().insert(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable updateOneById(T eo) {
		try {
			return getEODao().updateOneById(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> updateByIdForNotBlankField(T... eos) {
		try {
			return getEODao().updateByIdForNotBlankField(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> updateByIdForNotBlankField(List<T> eos) {
		try {
			return getEODao().updateByIdForNotBlankField(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable updateOneByIdForNotBlankField(T eo) {
		try {
			return getEODao().updateOneByIdForNotBlankField(eo);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean update(UpdateWrapper<T> updateWrapper) {
		try {
			return getEODao().update(updateWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean update(T updateEO, UpdateWrapper<T> updateWrapper) {
		try {
			// This overload passes both the entity carrying new values and the wrapper selecting
			// the rows. The one-argument form above relies on the wrapper alone.
			return getEODao().update(updateEO, updateWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public List<Serializable> updateById(T... eos) {
		try {
			// @SuppressWarnings on this method covers the generic varargs parameter. The array is
			// forwarded unchanged, as in the other varargs delegates.
			return getEODao().updateById(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> updateById(List<T> eos) {
		try {
			return getEODao().updateById(eos);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getAll() {
		try {
			// The no-argument getAll calls queryAll without a wrapper. The overload below sends
			// its wrapper to queryAll, whereas getList sends its wrapper to queryList; keep this
			// mapping intact when adding overloads.
			return getEODao().queryAll();
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getAll(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryAll(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getList(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryList(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public IPage<T> getPage(QueryWrapper<T> queryWrapper, IPage<T> page) {
		try {
			return getEODao().queryPage(queryWrapper, page);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public IPage<T> getPage(IPage<T> page) {
		try {
			return getEODao().queryPage(page);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public <V> V getValue(QueryWrapper<T> queryWrapper) {
		try {
			// V is inferred at the call site and passed on to queryValue's own type parameter.
			// Nothing here checks the runtime type, so a mismatch shows up as a ClassCastException
			// where the caller uses the value.
			return getEODao().queryValue(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public <V> List<V> getValueList(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryValueList(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public T getOne(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryOne(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public T getOneById(Serializable id) {
		try {
			return getEODao().queryOneById(id);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getCount(QueryWrapper<T> queryWrapper) {
		try {
			// The two getCount overloads mirror queryCount. This one counts the rows matching the
			// wrapper, and the no-argument form passes no wrapper at all.
			return getEODao().queryCount(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		try {
			return getEODao().queryCount();
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<Serializable> getIds(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryIds(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Serializable getId(QueryWrapper<T> queryWrapper) {
		try {
			return getEODao().queryId(queryWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateOrderNo(UpdateOrderWrapper<T> updateOrderWrapper) {
		try {
			// This is the only void delegate. Since there is no return value, a normal return is
			// the only sign the order update ran, and a DaoException still reaches the caller as a
			// ServiceException.
			getEODao().updateOrderNo(updateOrderWrapper);
		} catch (DaoException e) {
			throw new ServiceException(e);
		}
	}

}
