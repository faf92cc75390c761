/*
 * Loads, saves and deletes aggregates made of one head row plus child rows, and optionally
 * grandchild rows, through a lazily created BaseDao. A prototype aggregate supplies the head
 * class, the child classes and the table codes for every query. Reads fetch heads first, then
 * issue separate child and grandchild queries per head keyed by its primary key. Writes save the
 * head first, so its key can be stamped into each child's parent id field, all within one
 * transaction. Saved aggregates are returned with deleted members removed and all remaining states
 * reset to NORMAL.
 */
package bp.jdbc.framework.dao.impl;

import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.OrderClause;
import bp.jdbc.framework.dao.OrderClauseMap;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.dao.wrapper.ConditionQueryWrapper;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.ChildSubEO;
import bp.jdbc.framework.entityobject.EOState;
import bp.jdbc.framework.entityobject.MultiChildrenAggregatedEO;
import bp.jdbc.framework.entityobject.MultiChildrenSubEO;
import bp.jdbc.framework.entityobject.SonEO;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;
import bp.pub.util.SpringUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 功         能:数据查询与处理类
 * </pre>
 */
public class AggregatedEODaoImpl<Agg extends AggregatedEO> implements AggregatedEODao<Agg> {

    /**
     * Aggregate class resolved from the subclass's generic argument, or replaced by postInitProxy;
     * used to create each result aggregate.
     */
    public Class<Agg> thisAggEOClass;
    /**
     * Cached DAO; getBaseDao fills it on first use and never rebuilds it afterwards.
     */
    private BaseDao baseDao;
    /**
     * Prototype aggregate, only read for class metadata (head class, child classes, table codes);
     * never filled with data.
     */
    public Agg aggEOInstance;

    /**
     * DS annotation found on the runtime class, or null when absent, which makes getBaseDao build
     * a default BaseDao.
     */
    private DS dataSource = BeanReflectUtil.getTypeAnnotation(getClass(), DS.class);

    /******************************************************   构造函数   ********************************************************/
    public AggregatedEODaoImpl() {
        // Works when a concrete subclass fixes the Agg type argument; the class found here is then
        // instantiated right away for the prototype.
        this.thisAggEOClass = BeanReflectUtil.getSuperTClass(getClass());
        // Creating the prototype here lets every metadata lookup below run without a query.
        this.aggEOInstance = BeanReflectUtil.createObject(thisAggEOClass);
    }

    /******************************************************   BaseDao 处理   ********************************************************/
    @Override
    public void setBaseDao(BaseDao baseDao) {
        // A DAO set here takes precedence, because getBaseDao returns any non-null cached value
        // before reading the annotation.
        this.baseDao = baseDao;
    }

    /**
     * Built at most once per instance: the first call picks a default or annotation-driven
     * BaseDao, and later calls return the cached one.
     */
    @Override
    public BaseDao getBaseDao() {
        if (baseDao != null) return baseDao;
        if (dataSource == null) {
            return baseDao = new BaseDao();
        }
        String dsName = dataSource.value();
        String dsStoreName = dataSource.storeName();
        // Resolution runs only when the name or the store name holds a placeholder marker, "#{" or
        // "${"; plain names go to the constructor unchanged.
        if ((dsName.contains("#{") || dsName.contains("${")) || (dsStoreName != null && (dsStoreName.contains("#{") || dsStoreName.contains("${")))) {
            // Outside a Spring environment the placeholder strings are passed on unresolved.
            // Inside one, the Environment is fetched by reflection, so "${app.ds}" is replaced by
            // that property's value.
            if(SpringUtil.isSpringEnv()){
                Object env = BeanReflectUtil.invoke(true, "bp.spring.util.SpringContextUtil", "getEnvironment");
                dsName = (String) BeanReflectUtil.invokeInstance(env, "resolvePlaceholders",
                        new Class[]{String.class}, new Object[]{dsName});
                // The store name is resolved when it holds a placeholder, whatever the data
                // source name holds.
                if (dsStoreName != null && (dsStoreName.contains("#{") || dsStoreName.contains("${"))) {
                    dsStoreName = (String) BeanReflectUtil.invokeInstance(env, "resolvePlaceholders",
                            new Class[]{String.class}, new Object[]{dsStoreName});
                }
            }
        }
        // Caches the result, so a later postInitProxy that changes the data source does not affect
        // a DAO that has already been built.
        return baseDao = new BaseDao(dsName, dsStoreName);
    }

    /**
     * Unchecked cast: the caller picks H, and the prototype's head class is assumed to match it.
     */
    @SuppressWarnings("unchecked")
    private <H extends BaseEO> Class<H> getParentEOClass() {
        return (Class<H>) aggEOInstance.getParentEOClass();
    }

    /**
     * The codes returned here become the body map keys, paired by index with getChildEOClasses, so
     * both arrays must list the tables in the same order.
     */
    private String[] getChildTabCodes() {
        if (aggEOInstance instanceof MultiChildrenAggregatedEO) {
            return ((MultiChildrenAggregatedEO)aggEOInstance).getTableCodes();
        }
        // Single-child aggregates use the fixed key "body", which queryAggList reads back when
        // filling setChildrenEO.
        return new String[]{"body"};
    }

    @Override
    public <H extends BaseEO> List<Agg> queryAggList(QueryWrapper<H> headQueryWrapper) throws DaoException {
        return this.<H>queryAggList(headQueryWrapper, null);
    }

    /**
     * Core read path; the other aggregate queries build a head wrapper and delegate here. Each
     * head costs one extra query per child class, plus one per grandchild class for every child
     * row.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <H extends BaseEO> List<Agg> queryAggList(QueryWrapper<H> headQueryWrapper, OrderClauseMap bodyOrderClauseMap) throws DaoException {
        List<Agg> aggEOs = new ArrayList<>();
        try {
            // A null wrapper selects every head row; a supplied wrapper has its EO class forced to
            // the head class, whatever class it carried before.
            if (headQueryWrapper == null) {
                headQueryWrapper = new SqlQueryWrapper<>(getParentEOClass());
            } else {
                headQueryWrapper.setEOClass(getParentEOClass());
            }
            List<H> headEOs = getBaseDao().queryList(headQueryWrapper);
            // No heads gives an immutable empty list; otherwise a new mutable list is returned.
            if (PubUtil.isEmpty(headEOs)) return Collections.emptyList();

            // A fresh aggregate is created per head so that results do not share state with the
            // prototype.
            for (int i = 0; i < headEOs.size(); i++) {
                Agg newAggEO = BeanReflectUtil.createObject(thisAggEOClass);
                newAggEO.setParentEO(headEOs.get(i));
                // The body order map, possibly null, is passed down to every child and grandchild
                // query for this head.
                Map<String, List<SonEO>> bodyEOsMap = queryBodyListByHid(headEOs.get(i).getPrimaryKey(), bodyOrderClauseMap);
                String[] keys = bodyEOsMap.keySet().toArray(new String[]{});
                for (int j = 0; j < keys.length; j++) {
                    // Multi-table aggregates store each list under its table code; others take
                    // only the "body" entry from the map.
                    if (newAggEO instanceof MultiChildrenAggregatedEO) {
                        ((MultiChildrenAggregatedEO)newAggEO).setTableEOs(keys[j], bodyEOsMap.get(keys[j]));
                    } else {
                        newAggEO.setChildrenEO(bodyEOsMap.get("body"));
                    }
                }
                aggEOs.add(newAggEO);
            }
            return aggEOs;
        } catch (Exception e) {
            throw new DaoException(e);
        }
    }

    /**
     * Thrown inside a try that catches Exception, it reaches callers wrapped in a second
     * DaoException.
     */
    private static void throwDaoException(String msg) throws DaoException {
        throw new DaoException(msg);
    }

    /**
     * An existing DaoException is rethrown unchanged so it is not wrapped twice; any other
     * exception becomes the cause of a new one that carries the class and message.
     */
    public static void throwDaoException(Class clazz, String message, Exception e) throws DaoException {
        if (e instanceof DaoException) {
            throw (DaoException) e;
        } else {
            throw new DaoException(clazz, message, e);
        }
    }

    @Override
    public List<Agg> queryAllAggList() throws DaoException {
        return queryAggList(null, null);
    }

    /**
     * When the map has an entry for the head class, heads are ordered by it through a condition
     * wrapper; otherwise heads come back in database order. In both cases the same map orders the
     * child queries.
     */
    @Override
    public List<Agg> queryAllAggList(OrderClauseMap headOrBodyOrderClauseMap) throws DaoException {
        if(headOrBodyOrderClauseMap.contains(getParentEOClass())) {
            return queryAggList(new ConditionQueryWrapper(getParentEOClass()).orderBy(headOrBodyOrderClauseMap), headOrBodyOrderClauseMap);
        } else {
            return queryAggList(null, headOrBodyOrderClauseMap);
        }
    }

    @Override
    public <H extends BaseEO> Agg queryAggOne(QueryWrapper<H> headQueryWrapper) throws DaoException {
        List<Agg> list = this.<H>queryAggList(headQueryWrapper);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <H extends BaseEO> Agg queryAggOne(QueryWrapper<H> headQueryWrapper, OrderClauseMap bodyOrderClauseMap) throws DaoException {
        List<Agg> list = this.<H>queryAggList(headQueryWrapper, bodyOrderClauseMap);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Agg queryAggOneByHid(Serializable id) throws DaoException {
        return this.queryAggOneByHid(id, null);
    }

    /**
     * Builds "<head id column> = ?" bound to id; returns the first aggregate, or null when no head
     * matches.
     */
    @Override
    public Agg queryAggOneByHid(Serializable id, OrderClauseMap bodyOrderClauseMap) throws DaoException {
        String sqlWhere = EOUtil.getTableIdFieldName(getParentEOClass(), getBaseDao().getFieldConvertStrategy()) + " = ?";
        return queryAggOne(new SqlQueryWrapper<>(getParentEOClass()).where(SqlAndParameter.create(sqlWhere, id)), bodyOrderClauseMap);
    }

    @Override
    public List<Agg> queryAggListByHid(Serializable... ids) throws DaoException {
        return this.queryAggListByHid(null, ids);
    }

    @Override
    public List<Agg> queryAggListByHid(List<Serializable> ids) throws DaoException {
        return this.queryAggListByHid(null, ids);
    }

    @Override
    public List<Agg> queryAggListByHid(OrderClauseMap orderClauseMap, List<Serializable> ids) throws DaoException {
        return this.queryAggListByHid(orderClauseMap, ids.toArray(new Serializable[ids.size()]));
    }

    /**
     * One IN condition over the head id column selects all the heads; the same order map orders
     * both heads and bodies.
     */
    @Override
    public List<Agg> queryAggListByHid(OrderClauseMap orderClauseMap, Serializable... ids) throws DaoException {
        SqlAndParameter sqlAndParameter = SQLUtil.getInSQLWhere(EOUtil.getTableIdFieldName(getParentEOClass(), getBaseDao().getFieldConvertStrategy()), ids, false);
        return queryAggList(new SqlQueryWrapper<>(getParentEOClass()).where(sqlAndParameter).orderBy(orderClauseMap), orderClauseMap);
    }

    @Override
    public <B extends BaseEO> List<B> querySingleBodyListByHid(String headId) throws DaoException {
        return this.querySingleBodyListByHid(headId, null);
    }

    /**
     * Reads only the first child class. Its parent id condition is put ahead of the wrapper's own
     * filter, and the wrapper's EO class is replaced by that child class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <B extends BaseEO> List<B> querySingleBodyListByHid(String headId, QueryWrapper<B> queryWrapper) throws DaoException {
        // Raw Class, so the typed wrapper accepts it without a cast; the result list is cast to B
        // unchecked.
        Class cls = aggEOInstance.getChildEOClasses()[0];
        if (queryWrapper == null) {
            queryWrapper = new ConditionQueryWrapper<>();
        }
        queryWrapper.setEOClass(cls);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSqlWhere(getBaseDao());
        if (sqlAndParameter == null) {
            sqlAndParameter = SqlAndParameter.create(EOUtil.getTableParentIdFieldName(cls, getBaseDao().getFieldConvertStrategy()) + " = ?");
        } else {
            // Example: a wrapper filter "status = ?" with params [1] becomes "pid = ? AND status =
            // ?", and the next step makes the params [headId, 1].
            sqlAndParameter.setSql(EOUtil.getTableParentIdFieldName(cls, getBaseDao().getFieldConvertStrategy()) + " = ? AND " + sqlAndParameter.getSql());
        }
        if (sqlAndParameter.getSqlParameter() == null) {
            sqlAndParameter.setSqlParameter(new SqlParameter());
        }
        // Added at the front because the parent id placeholder now comes first in the SQL text.
        sqlAndParameter.getSqlParameter().addParamsToFront(headId);
        try {
            return getBaseDao().queryList(new SqlQueryWrapper<>(cls).where(sqlAndParameter).orderBy(queryWrapper.buildOrderBy(getBaseDao())));
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S extends SonEO> Map<String, List<S>> queryBodyListByHid(Serializable headId) throws DaoException {
        return queryBodyListByHid(headId, null);
    }

    /**
     * Returns a map from table code to rows for one head, in child class order, because
     * LinkedHashMap keeps insertion order and queryAggList iterates its keys.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends SonEO> Map<String, List<S>> queryBodyListByHid(Serializable headId, OrderClauseMap orderClauseMap) throws DaoException {
        // Every child class gets an entry, an empty list when nothing matches, so callers always
        // see all table codes.
        Map<String, List<S>> bodyEOsMap = new LinkedHashMap<>();
        try {
            Class[] childEOClasses = aggEOInstance.getChildEOClasses();
            for (int j = 0; j < childEOClasses.length; j++) {
                Class<S> currChildEOClass = (Class<S>) childEOClasses[j];
                Object newChildEO = BeanReflectUtil.createObject(currChildEOClass);
                // A child class must be either a BaseEO, mapped to one table, or a ChildSubEO, a
                // wrapper around a parent row plus its own child tables.
                if (!(newChildEO instanceof BaseEO) && !(newChildEO instanceof ChildSubEO)) {
                    throwDaoException("不支持的子类:" + newChildEO.getClass());
                }
                Class childCls;String parentIdFieldName;
                // For a plain child, the parent id column comes from the child class itself. For a
                // ChildSubEO it comes from the row class it wraps, which is also the class
                // queried.
                if (newChildEO instanceof BaseEO) {
                    childCls = currChildEOClass;
                    parentIdFieldName = EOUtil.getTableParentIdFieldName(((BaseEO)newChildEO).getClass(), getBaseDao().getFieldConvertStrategy());
                } else {
                    childCls = ((ChildSubEO)newChildEO).getParentEOClass();
                    parentIdFieldName = EOUtil.getTableParentIdFieldName(((BaseEO) BeanReflectUtil.createObject(childCls)).getClass(), getBaseDao().getFieldConvertStrategy());
                }
                // Reports a child class without a parent id field. The NullPointerException only
                // serves as the cause and is wrapped again by the catch below.
                if (PubUtil.isEmpty(parentIdFieldName)) {
                    throwDaoException(getClass(), "子类[" + childCls + "]没有指定父EO主键字段，请为父EO主键字段指定@ParentIdField注解！", new NullPointerException());
                }
                String bodySQLWhere = parentIdFieldName + " = ?";
                SqlParameter sqlParameter = new SqlParameter();
                sqlParameter.addParams(headId);
                // Fetches every child row whose parent id column equals headId.
                List<S> bodyEOs = getBaseDao().queryList(new SqlQueryWrapper<>(childCls).where(bodySQLWhere, sqlParameter).orderBy(orderClauseMap));
                if (!PubUtil.isEmpty(bodyEOs)) {
                    // Each fetched row becomes the parent of a new wrapper instance, and that
                    // wrapper's grandchild tables are loaded with the row's own primary key.
                    if (newChildEO instanceof ChildSubEO) {
                        ChildSubEO csEO = (ChildSubEO) newChildEO;
                        Class<? extends BaseEO>[] cseoClasses = csEO.getChildEOClasses();
                        List<S> csEOs = new ArrayList<>();
                        for (int k = 0; k < bodyEOs.size(); k++) {
                            // A new wrapper per row; newChildEO is only used for its class list
                            // and type checks.
                            ChildSubEO tcsEO = (ChildSubEO) BeanReflectUtil.createObject(currChildEOClass);
                            BaseEO csParentEO = (BaseEO) bodyEOs.get(k);
                            tcsEO.setParentEO(csParentEO);
                            for (int ki = 0; ki < cseoClasses.length; ki++) {
                                BaseEO cseo = BeanReflectUtil.createObject(cseoClasses[ki]);
                                sqlParameter = new SqlParameter();
                                sqlParameter.addParam(csParentEO.getPrimaryKey());
                                String childSubSQLWhere = EOUtil.getTableChildSubParentIdFieldName(cseo.getClass(), getBaseDao().getFieldConvertStrategy()) + " = ?";
                                // Grandchildren are matched on their child-sub parent id column,
                                // not on the head id, and use the same order map as the rest of
                                // this read.
                                List<BaseEO> childSubEOs = (List<BaseEO>) getBaseDao().queryList(new SqlQueryWrapper<>(cseoClasses[ki]).where(childSubSQLWhere, sqlParameter).orderBy(orderClauseMap));
                                // Multi-table wrappers take one list per code at index ki, so
                                // getTableCodes must follow the order of getChildEOClasses.
                                if (tcsEO instanceof MultiChildrenSubEO) {
                                    ((MultiChildrenSubEO)tcsEO).setTableEOs(((MultiChildrenSubEO)tcsEO).getTableCodes()[ki], childSubEOs);
                                } else {
                                    tcsEO.setChildEOs(childSubEOs);
                                }
                            }
                            csEOs.add((S) tcsEO);
                        }
                        // Holds the wrapper list in place of the raw rows, so callers of a
                        // ChildSubEO table get wrappers.
                        bodyEOsMap.put(getChildTabCodes()[j], csEOs);
                    } else {
                        bodyEOsMap.put(getChildTabCodes()[j], bodyEOs);
                    }
                } else {
                    // Immutable empty list; callers cannot add to it.
                    bodyEOsMap.put(getChildTabCodes()[j], Collections.<S>emptyList());
                }
            }
            return bodyEOsMap;
        } catch (Exception e) {
            throw new DaoException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <H extends BaseEO> List<H> queryAllHeadList() throws DaoException {
        try {
            return getBaseDao().queryAll(getParentEOClass());
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <B extends BaseEO> List<B> queryAllHeadList(OrderClause headOrderClause) throws DaoException {
        try {
            return getBaseDao().queryAll(new SqlQueryWrapper(getParentEOClass()).orderBy(headOrderClause));
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * The wrapper's EO class is overwritten with the head class before the query runs.
     */
    @Override
    public <H extends BaseEO> List<H> queryHeadList(QueryWrapper<H> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(getParentEOClass());
        try {
            return getBaseDao().queryList(queryWrapper);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public <H extends BaseEO> H queryHeadOne(QueryWrapper<H> queryWrapper) throws DaoException {
        queryWrapper.setEOClass(getParentEOClass());
        try {
            return getBaseDao().queryOne(queryWrapper);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Only the wrapper's WHERE part is used. It selects head ids, and those aggregates are then
     * removed through deleteAggByHid, children included.
     */
    @Override
    public <H extends BaseEO> void deleteAgg(UpdateWrapper<H> headUpdateWrapper) throws DaoException {
        headUpdateWrapper.setEOClass(getParentEOClass());
        try {
            SqlAndParameter sqlAndParameter = headUpdateWrapper.buildSqlWhere(getBaseDao());
            // Ids are collected first so that child rows can be deleted by parent id before the
            // heads.
            List<Serializable> ids = getBaseDao().queryIds(new SqlQueryWrapper<>(getParentEOClass()).where(sqlAndParameter));
            deleteAggByHid(ids.toArray(new Serializable[ids.size()]));
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public void deleteAggByHid(List<Serializable> ids) throws DaoException {
        deleteAggByHid(ids.toArray(new Serializable[ids.size()]));
    }

    /**
     * Removes child rows, grandchild rows and head rows in one transaction; an SQLException rolls
     * all of it back.
     */
    @Override
    public void deleteAggByHid(Serializable... ids) throws DaoException {
        Class[] sonClasses = aggEOInstance.getChildEOClasses();
        JdbcManager jdbcManager = null;
        JdbcTransaction jdbcTransaction = null;
        try {
            jdbcManager = getBaseDao().getJdbcManager();
            jdbcTransaction = jdbcManager.getJdbcSession().createTransaction();
            for (int i = 0; i < ids.length; i++) {
                // With no child classes, only the head rows are deleted.
                if (!PubUtil.isEmpty(sonClasses)) {
                    for (Class sonClass : sonClasses) {
                        // Plain child tables are deleted by parent id, matching the head keys.
                        if (BaseEO.class.isAssignableFrom(sonClass)) {
                            getBaseDao().deleteByParentIdNeedCommit(jdbcTransaction, sonClass, ids);
                        } else if (ChildSubEO.class.isAssignableFrom(sonClass)) {
                            ChildSubEO cseo = (ChildSubEO) BeanReflectUtil.createObject(sonClass);
                            Class<? extends BaseEO>[] childEOCls = cseo.getChildEOClasses();
                            if (PubUtil.isNotEmpty(childEOCls)) {
                                for (Class cls : childEOCls) {
                                    getBaseDao().deleteByParentIdNeedCommit(jdbcTransaction, cls, ids);
                                }
                            }
                            // Wrapped child rows are removed after their own grandchildren.
                            getBaseDao().deleteByParentIdNeedCommit(jdbcTransaction, cseo.getParentEOClass(), ids);
                        }
                    }
                }
            }
            // Heads are deleted by primary key last, after every row that refers to them.
            getBaseDao().deleteByIdNeedCommit(jdbcTransaction, aggEOInstance.getParentEOClass(), ids);
            jdbcTransaction.commit();
        } catch (SQLException e) {
            // Rolls back only when the transaction was created. A failing rollback is reported in
            // place of the original error.
            if (jdbcTransaction != null) {
                try {
                    jdbcTransaction.rollback();
                } catch (SQLException ex) {
                    throw new DaoException(ex);
                }
            }
            throw new DaoException(e);
        } finally { // 确保关闭jdbcManager
            // Null when getJdbcManager itself failed, in which case there is nothing to release.
            if (jdbcManager != null) {
                jdbcManager.release();
            }
        }
    }

    /**
     * Copies the list into an array typed by the first element's runtime class and delegates to
     * the varargs form.
     */
    @Override
    public List<Agg> saveAgg(List<Agg> aggEOs) throws DaoException {
        return saveAgg(aggEOs.toArray((Agg[]) BeanReflectUtil.createArray(aggEOs.get(0).getClass(), aggEOs.size())));
    }

    /**
     * Saves every aggregate in one transaction. Any exception rolls back all of them, and the
     * returned list comes from filterDelAggEOs.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Agg> saveAgg(Agg... aggEOs) throws DaoException {
        // Obtained before the try, so the finally block can release it without a null check.
        JdbcManager jdbcManager = getBaseDao().getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            // Every saveOneByStateNeedCommit call below shares this transaction; nothing is
            // visible to other connections until commit.
            transaction = jdbcManager.getJdbcSession().createTransaction();
            for (int i = 0; i < aggEOs.length; i++) {
                Agg aggEO = aggEOs[i];
                BaseEO headEO = aggEO.getParentEO();
                Integer headEOState = headEO.getEoState();
                // A head with no state, or in NORMAL, is inferred: no primary key means ADD,
                // otherwise UPDATE. Explicit ADD, UPDATE or DELETE states are kept.
                if (PubUtil.isEmpty(headEOState) || headEOState.intValue() == EOState.NORMAL) {
                    if (PubUtil.isEmpty(headEO.getPrimaryKey())) {
                        headEO.setEoState(EOState.ADD);
                    } else {
                        headEO.setEoState(EOState.UPDATE);
                    }
                }
                // The head is saved first so that the key it returns, possibly new, can be written
                // into every child row below.
                Serializable headpk = getBaseDao().saveOneByStateNeedCommit(transaction, headEO);
                List<SonEO> childrenEOs;
                if (aggEO instanceof MultiChildrenAggregatedEO) {
                    childrenEOs = ((MultiChildrenAggregatedEO)aggEO).getAllChildrenEOs();
                } else {
                    childrenEOs = aggEO.getChildrenEO();
                }
                // Null entries and null child lists are skipped, so an aggregate may carry only a
                // head.
                if (childrenEOs != null) {
                    for (int j = 0; j < childrenEOs.size(); j++) {
                        SonEO childEO = childrenEOs.get(j);
                        if (childEO == null) continue;
                        // A wrapper saves its row first, then its grandchildren, which need that
                        // row's key.
                        if (childEO instanceof ChildSubEO) {
                            ChildSubEO cseo = (ChildSubEO) childEO;
                            if (cseo != null) {
                                BaseEO csParentEO = cseo.getParentEO();
                                if (PubUtil.isEmpty(csParentEO.getPrimaryKey())) {
                                    csParentEO.setEoState(EOState.ADD);
                                }
                                // Children only get ADD when their key is empty. Otherwise their
                                // own state decides what saveOneByStateNeedCommit does, since no
                                // UPDATE is inferred for them.
                                csParentEO.setAttributeValue(EOUtil.getJavaParentIdFieldName(csParentEO.getClass()), headpk);
                                Serializable csParentPk = getBaseDao().saveOneByStateNeedCommit(transaction, csParentEO);
                                List<BaseEO> mcsSubEOs = null;
                                if (cseo instanceof MultiChildrenSubEO) {
                                    mcsSubEOs = ((MultiChildrenSubEO)cseo).getAllChildrenEOs();
                                } else {
                                    mcsSubEOs = cseo.getChildEOs();
                                }
                                if (mcsSubEOs != null) {
                                    for (BaseEO mcsSubEO : mcsSubEOs) {
                                        if (PubUtil.isEmpty(mcsSubEO.getPrimaryKey())) {
                                            mcsSubEO.setEoState(EOState.ADD);
                                        }
                                        // Grandchildren carry two links: the head key in the
                                        // parent id field and the wrapped row's key in the
                                        // child-sub parent id field.
                                        mcsSubEO.setAttributeValue(EOUtil.getJavaParentIdFieldName(mcsSubEO.getClass()), headpk);
                                        // csParentPk is the key returned by saving the wrapped row
                                        // just before this loop.
                                        mcsSubEO.setAttributeValue(EOUtil.getJavaChildSubParentIdFieldName(mcsSubEO.getClass()), csParentPk);
                                        getBaseDao().saveOneByStateNeedCommit(transaction, mcsSubEO);
                                    }
                                }
                            }
                        } else if (childEO instanceof BaseEO) {
                            BaseEO seo = (BaseEO) childEO;
                            if (PubUtil.isEmpty(seo.getPrimaryKey())) {
                                seo.setEoState(EOState.ADD);
                            }
                            seo.setAttributeValue(EOUtil.getJavaParentIdFieldName(seo.getClass()) , headpk);
                            getBaseDao().saveOneByStateNeedCommit(transaction, seo);
                        } else {
                            throwDaoException("不支持的EO类型:" + childEO.getClass());
                        }
                    }
                }
            }
            transaction.commit();
            // Filtering runs only after commit, so the returned objects show persisted states and
            // deleted members are dropped.
            return filterDelAggEOs(aggEOs);
        } catch (Exception e) {
            try {
                // A rollback failure replaces the original exception in what the caller receives.
                if (transaction != null) transaction.rollback();
            } catch (SQLException ex) {
                throw new DaoException(ex);
            }
            throw new DaoException(e);
        } finally { // 确保关闭jdbcManager
            jdbcManager.release();
        }
    }
    /**
     * Unboxes the state, so it expects a non-null value.
     */
    private boolean isDelStatus(Integer status) {
        return status.intValue() == EOState.DELETE;
    }
    /**
     * Builds a new list without aggregates whose head is DELETE. Survivors have their head reset
     * to NORMAL and their child lists filtered in place on the same objects.
     */
    private List<Agg> filterDelAggEOs(Agg... aggEOs) {
        if (PubUtil.isEmpty(aggEOs)) return Collections.emptyList();
        List<Agg> newAggList = new ArrayList<>();
        for (Agg newAggEO : aggEOs) {
            BaseEO headEO = newAggEO.getParentEO();
            // Heads reaching this point have a state because saveAgg set one when it was missing.
            if (!isDelStatus(headEO.getEoState())) {
                headEO.setEoState(EOState.NORMAL);
                // Multi-table aggregates are filtered per table code; others through the single
                // children list.
                if (newAggEO instanceof MultiChildrenAggregatedEO) {
                    String[] tabCodes = ((MultiChildrenAggregatedEO) newAggEO).getTableCodes();
                    for (int j = 0; j < tabCodes.length; j++) {
                        List<SonEO> childEOs = ((MultiChildrenAggregatedEO) newAggEO).getTableEOs(tabCodes[j]);
                        ((MultiChildrenAggregatedEO) newAggEO).setTableEOs(tabCodes[j], filterDelEOs(childEOs));
                    }
                } else {
                    List<SonEO> childEOs = newAggEO.getChildrenEO();
                    newAggEO.setChildrenEO(filterDelEOs(childEOs));
                }
                newAggList.add(newAggEO);
            }
        }
        return newAggList;
    }
    /**
     * Returns a new list without DELETE members, resetting the rest to NORMAL; a null or empty
     * input gives an immutable empty list.
     */
    private List<SonEO> filterDelEOs(List<SonEO> childEOs) {
        if (PubUtil.isEmpty(childEOs)) {
            return Collections.emptyList();
        }
        List<SonEO> newChildEOList = new ArrayList<>();
        for (SonEO sonEO : childEOs) {
            // A wrapper whose row is DELETE is dropped whole, along with its grandchildren.
            // Otherwise its sub lists are rebuilt without DELETE entries.
            if (sonEO instanceof ChildSubEO) {
                if (isDelStatus(((ChildSubEO) sonEO).getParentEO().getEoState())) {
                    continue;
                }
                ((ChildSubEO) sonEO).getParentEO().setEoState(EOState.NORMAL);
                if (sonEO instanceof MultiChildrenSubEO) {
                    String[] subtabcodes = ((MultiChildrenSubEO) sonEO).getTableCodes();
                    for (int l = 0; l < subtabcodes.length; l++) {
                        ArrayList tmpSubList = new ArrayList<>();
                        List<BaseEO> subChildEOs = ((MultiChildrenSubEO) sonEO).getTableEOs(subtabcodes[l]);
                        // A missing table list is left as it is instead of being replaced by an
                        // empty one.
                        if (subChildEOs == null) continue;
                        for (BaseEO subChildEO: subChildEOs) {
                            if (isDelStatus(subChildEO.getEoState())) continue;
                            subChildEO.setEoState(EOState.NORMAL);
                            tmpSubList.add(subChildEO);
                        }
                        ((MultiChildrenSubEO) sonEO).setTableEOs(subtabcodes[l], tmpSubList);
                    }
                } else {
                    ArrayList tmpSubList = new ArrayList<>();
                    List<BaseEO> subChildEOs = ((ChildSubEO) sonEO).getChildEOs();
                    if (subChildEOs != null) {
                        for (BaseEO subChildEO: subChildEOs) {
                            if (isDelStatus(subChildEO.getEoState())) continue;
                            subChildEO.setEoState(EOState.NORMAL);
                            tmpSubList.add(subChildEO);
                        }
                        ((ChildSubEO) sonEO).setChildEOs(tmpSubList);
                    }
                }
                newChildEOList.add(sonEO);
            } else {
                // Any child that is not a ChildSubEO is cast to BaseEO here; saveAgg already
                // rejected other types.
                if (isDelStatus(((BaseEO) sonEO).getEoState())) {
                    continue;
                }
                ((BaseEO) sonEO).setEoState(EOState.NORMAL);
                newChildEOList.add(sonEO);
            }
        }
        return newChildEOList;
    }

    /**
     * Saves one aggregate through the same transactional path as saveAgg and returns the filtered
     * result, so its states are NORMAL.
     */
    @Override
    public Agg saveAggOne(Agg aggEO) throws DaoException {
        // A head saved with state 2 is deleted and not returned, which gives null here.
        List<Agg> aggEOs = saveAgg(aggEO);
        return PubUtil.isEmpty(aggEOs) ? null : aggEOs.get(0);
    }

    /**
     * Reconfigures this instance for another aggregate class and data source. It must come before
     * the first getBaseDao call, because a cached DAO is kept.
     */
    @Override
    public void postInitProxy(Class eoClass, DS dataSource) {
        this.dataSource = dataSource;
        this.thisAggEOClass = eoClass;
        this.aggEOInstance = BeanReflectUtil.createObject(thisAggEOClass);
    }
}
