/*
 * Service layer over an aggregate DAO that forwards every query, delete and save to it. The
 * aggregate type and DAO type are read from the runtime class's generic arguments. Outside Spring
 * the constructor finds the DAO through ServiceLoader and then DaoLocator, and throws
 * NullPointerException if neither yields one; inside Spring the field is left for @Autowired
 * injection. Each forwarding method except setDs reaches the DAO through getAggEODao() and turns
 * DaoException into ServiceException, so callers never handle checked DAO errors.
 */
package bp.jdbc.framework.service.impl;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.OrderClause;
import bp.jdbc.framework.dao.OrderClauseMap;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.SonEO;
import bp.jdbc.framework.service.itf.IAggregatedEOService;
import bp.pub.exception.ServiceException;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.SpringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 聚合实体对象Service
 *
 * @param <T> 聚合实体类型
 * @param <D> 聚合实体的Dao类型
 */
public class AggregatedEOServiceImpl<T extends AggregatedEO, D extends AggregatedEODao<T>> implements IAggregatedEOService<T> {
    /**
     * 如果 D类型Dao被Spring管理，将自动注入
     */
    @Autowired
    public D aggEODao;

    /**
     * Resolved once in the constructor from the runtime class through
     * BeanReflectUtil.getSuperTClass. It is returned unchanged by getAggEOClass.
     */
    private Class<T> thisAggEOClass;

    public AggregatedEOServiceImpl() {
        this.thisAggEOClass = BeanReflectUtil.getSuperTClass(this.getClass());
        // Runs during construction, before any Spring field injection can happen. That is why the
        // lookup inside is skipped in a Spring environment.
        newAggEODao();
    }

    /**
     * 非Spring环境下先通过ServiceLoader、再通过DaoLocator获取Dao
     */
    private void newAggEODao() {
        // Under Spring nothing is assigned here, and the field is filled later by @Autowired.
        if (!SpringUtil.isSpringEnv()) {
            // Reads the DAO type with index 1, while the constructor reads the aggregate type
            // without an index.
            Class<D> daoClass = BeanReflectUtil.getSuperTClass(this.getClass(), 1);
            ServiceLoader<D> serviceLoader = ServiceLoader.load(daoClass);
            // Takes the first provider registered for the DAO type, in ServiceLoader discovery
            // order.
            aggEODao = serviceLoader.findFirst()
                    .orElseGet(() -> null);
            if (aggEODao == null) {
                // This fallback is reached only when ServiceLoader found no provider.
                aggEODao = DaoLocator.lookup(daoClass);
            }
            if (aggEODao == null) {
                // Fails construction instead of leaving a null DAO that would throw on first use.
                throw new NullPointerException("Failed to initialize aggEODao bean");
            }
        }
    }

    /**
     * 获取AggEODao
     *
     * @return AggEODao
     */
    @Override
    public D getAggEODao() {
        // Every delegating method except setDs reads the DAO through this getter, so a subclass
        // overriding it redirects all of them.
        return aggEODao;
    }

    @Override
    public Class<T> getAggEOClass() {
        return this.thisAggEOClass;
    }

    @Override
    public void setDs(String dsName, String dsStoreName) {
        // Uses the field directly, so an overriding getAggEODao() is bypassed here. Under Spring
        // this works only after injection has completed.
        aggEODao.setDs(dsName, dsStoreName);
    }

    @Override
    public <H extends BaseEO> List<T> getAggList(QueryWrapper<H> headQueryWrapper) {
        try {
            // DaoException is rethrown as ServiceException with the original as its cause. The
            // same wrapping repeats in every delegating method below.
            return getAggEODao().queryAggList(headQueryWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    /**
     * 包含全参数
     *
     * @param headQueryWrapper    头查询条件
     * @param bodyOrderClauseMap 将根据 OrderBy 对每集合行记录排序后赋值给相应聚合实体的集合
     * @return 聚合实体list
     */
    @Override
    public <H extends BaseEO> List<T> getAggList(QueryWrapper<H> headQueryWrapper, OrderClauseMap bodyOrderClauseMap) {
        try {
            // Same query as the single-argument overload, plus the per-body ordering map passed to
            // the DAO.
            return getAggEODao().queryAggList(headQueryWrapper, bodyOrderClauseMap);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> getAllAggList() {
        try {
            // Loads every aggregate with no head condition.
            return getAggEODao().queryAllAggList();
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> getAllAggList(OrderClauseMap headOrBodyOrderClauseMap) {
        try {
            // One map may carry ordering for the head and for the bodies, as the parameter name
            // says. It is forwarded to the DAO as given.
            return getAggEODao().queryAllAggList(headOrBodyOrderClauseMap);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <H extends BaseEO> T getAggOne(QueryWrapper<H> headQueryWrapper) {
        try {
            return getAggEODao().queryAggOne(headQueryWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    /**
     * 包含全参数
     *
     * @param headQueryWrapper    头查询条件
     * @param bodyOrderClauseMap 将根据 OrderBy 对每集合行记录排序后赋值给相应聚合实体的集合
     * @return 聚合实体
     */
    @Override
    public <H extends BaseEO> T getAggOne(QueryWrapper<H> headQueryWrapper, OrderClauseMap bodyOrderClauseMap) {
        try {
            // Passes the body ordering along so each body list of the returned aggregate is
            // ordered by the DAO.
            return getAggEODao().queryAggOne(headQueryWrapper, bodyOrderClauseMap);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public T getAggOneByHid(Serializable id) {
        try {
            // The head id is forwarded unchanged; its type must match what the DAO expects for the
            // head key.
            return getAggEODao().queryAggOneByHid(id);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    /**
     * 获取查询结果
     *
     * @param id                  head主键ID值
     * @param bodyOrderClauseMap sonEO排序条件, 将根据 OrderBy 对bodyEOList中集合中数据排序
     * @return 聚合实体
     */
    @Override
    public T getAggOneByHid(Serializable id, OrderClauseMap bodyOrderClauseMap) {
        try {
            return getAggEODao().queryAggOneByHid(id, bodyOrderClauseMap);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> getAggListByHid(Serializable... ids) {
        try {
            // The varargs arrive as an array; a call with no ids passes an empty array to the DAO.
            return getAggEODao().queryAggListByHid(ids);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> getAggListByHid(OrderClauseMap orderClauseMap, Serializable... ids) {
        try {
            // The ordering map comes first so the ids can remain a trailing varargs parameter.
            return getAggEODao().queryAggListByHid(orderClauseMap, ids);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }


    @Override
    public <B extends BaseEO> List<B> getSingleBodyListByHid(String headId) {
        try {
            // The head id is a String here, while getBodyListByHid takes any Serializable.
            return getAggEODao().querySingleBodyListByHid(headId);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <B extends BaseEO> List<B> getSingleBodyListByHid(String headId, QueryWrapper<B> queryWrapper) {
        try {
            return getAggEODao().querySingleBodyListByHid(headId, queryWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <S extends SonEO> Map<String, List<S>> getBodyListByHid(Serializable headId) {
        try {
            // Returns body lists grouped under String keys, as built by the DAO.
            return getAggEODao().queryBodyListByHid(headId);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <S extends SonEO> Map<String, List<S>> getBodyListByHid(Serializable headId, OrderClauseMap orderClauseMap) {
        try {
            return getAggEODao().queryBodyListByHid(headId, orderClauseMap);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <H extends BaseEO> List<H> getAllHeadList() {
        try {
            return getAggEODao().queryAllHeadList();
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <B extends BaseEO> List<B> getAllHeadList(OrderClause headOrderClause) {
        try {
            // The result type B is chosen by the caller's target type, unlike the H-typed overload
            // above.
            return getAggEODao().queryAllHeadList(headOrderClause);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <H extends BaseEO> List<H> getHeadList(QueryWrapper<H> queryWrapper) {
        try {
            return getAggEODao().queryHeadList(queryWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <H extends BaseEO> H getHeadOne(QueryWrapper<H> queryWrapper) {
        try {
            return getAggEODao().queryHeadOne(queryWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public <H extends BaseEO> void deleteAgg(UpdateWrapper<H> headUpdateWrapper) {
        try {
            // Which aggregates are deleted is decided entirely by the conditions in the wrapper.
            getAggEODao().deleteAgg(headUpdateWrapper);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public void deleteAggByHid(Serializable... ids) {
        try {
            // Varargs form of the id-based delete.
            getAggEODao().deleteAggByHid(ids);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public void deleteAggByHid(List<Serializable> ids) {
        try {
            // List form of the same delete, forwarded to the DAO's List overload.
            getAggEODao().deleteAggByHid(ids);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> saveAgg(T... aggEOs) {
        try {
            // Returns the list the DAO produces from the save.
            return getAggEODao().saveAgg(aggEOs);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public List<T> saveAgg(List<T> aggEOs) {
        try {
            return getAggEODao().saveAgg(aggEOs);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }

    @Override
    public T saveAggOne(T aggEO) {
        try {
            // Single-aggregate save, returning the DAO's result for that aggregate.
            return getAggEODao().saveAggOne(aggEO);
        } catch (DaoException throwables) {
            throw new ServiceException(throwables);
        }
    }
}
