package bp.jdbc.framework.dao.itf;

import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.OrderClause;
import bp.jdbc.framework.dao.OrderClauseMap;
import bp.jdbc.framework.dao.proxy.IEOPostInitProxy;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.SonEO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes Agg aggregates looked up by head id, with the body lists returned per name as a
 * Map. Most queries come in two forms, with and without an OrderClauseMap. Id-based and batch
 * calls come in two forms, varargs or List.
 */
public interface AggregatedEODao<Agg extends AggregatedEO> extends IEOPostInitProxy {

    /**
     * 查询OrderList by  HeadEO wrapper:
     *
     * @param queryWrapper
     * @param <H>
     * @return
     */
    <H extends BaseEO> List<Agg> queryAggList(QueryWrapper<H> queryWrapper) throws DaoException;

    <H extends BaseEO> List<Agg> queryAggList(QueryWrapper<H> queryWrapper, OrderClauseMap orderClauseMap) throws DaoException;

    /**
     * 查询OrderList all:
     *
     * @return
     */
    List<Agg> queryAllAggList() throws DaoException;

    List<Agg> queryAllAggList(OrderClauseMap orderClauseMap) throws DaoException;

    /**
     * 查询Order One:
     *
     * @param queryWrapper
     * @param <H>
     * @return
     */
    <H extends BaseEO> Agg queryAggOne(QueryWrapper<H> queryWrapper) throws DaoException;

    <H extends BaseEO> Agg queryAggOne(QueryWrapper<H> queryWrapper, OrderClauseMap orderClauseMap) throws DaoException;

    /**
     * 查询Order One by HeadId:
     *
     * @param headId
     * @return
     */
    Agg queryAggOneByHid(Serializable headId) throws DaoException;

    Agg queryAggOneByHid(Serializable headId, OrderClauseMap orderClauseMap) throws DaoException;

    /**
     * 查询Order List by HeadId:
     *
     * @param headIds
     * @return
     */
    List<Agg> queryAggListByHid(Serializable... headIds) throws DaoException;

    /**
     * Only a List<Serializable> binds here. A variable typed as ArrayList<Long> is itself
     * Serializable, so it resolves to the varargs overload and is passed as one single id. A
     * variable typed as List<Long> compiles against neither form.
     */
    List<Agg> queryAggListByHid(List<Serializable> headIds) throws DaoException;

    /**
     * OrderClauseMap comes first in these two overloads because a varargs parameter has to be the
     * last one.
     */
    List<Agg> queryAggListByHid(OrderClauseMap orderClauseMap, Serializable... headIds) throws DaoException;

    List<Agg> queryAggListByHid(OrderClauseMap orderClauseMap, List<Serializable> headIds) throws DaoException;

    <B extends BaseEO> List<B> querySingleBodyListByHid(String headId) throws DaoException;

    <B extends BaseEO> List<B> querySingleBodyListByHid(String headId, QueryWrapper<B> bodyQueryWrapper) throws DaoException;

    <S extends SonEO> Map<String, List<S>> queryBodyListByHid(Serializable headId) throws DaoException;

    <S extends SonEO> Map<String, List<S>> queryBodyListByHid(Serializable headId, OrderClauseMap orderClauseMap) throws DaoException;

    /**
     * 查询HeadList all:
     *
     * @param <H>
     * @return
     */
    <H extends BaseEO> List<H> queryAllHeadList() throws DaoException;

    <B extends BaseEO> List<B> queryAllHeadList(OrderClause orderClause) throws DaoException;

    /**
     * 查询HeadList by wrapper:
     *
     * @param queryWrapper
     * @param <H>
     * @return
     */
    <H extends BaseEO> List<H> queryHeadList(QueryWrapper<H> queryWrapper) throws DaoException;

    /**
     * 查询HeadOne by wrapper:
     *
     * @param queryWrapper
     * @param <H>
     * @return
     */
    <H extends BaseEO> H queryHeadOne(QueryWrapper<H> queryWrapper) throws DaoException;


    /**
     * deleteOrder by HeadEO
     *
     * @param updateWrapper
     * @param <H>
     */
    <H extends BaseEO> void deleteAgg(UpdateWrapper<H> updateWrapper) throws DaoException;

    /**
     * deleteOrder by Order Id
     *
     * @param headIds
     */
    void deleteAggByHid(Serializable... headIds) throws DaoException;

    /**
     * The same binding rule applies here: pass a List<Serializable>, or an ArrayList<Long> is
     * taken as one id by the varargs form.
     */
    void deleteAggByHid(List<Serializable> headIds) throws DaoException;


    /**
     * 增加/更新订单
     *
     * @param aggs
     * @return
     */
    List<Agg> saveAgg(Agg... aggs) throws DaoException;

    /**
     * The Agg... form above gives callers an unchecked generic-array-creation warning because Agg
     * is a type variable; this List form does not.
     */
    List<Agg> saveAgg(List<Agg> aggs) throws DaoException;


    /**
     * 增加/更新订单
     *
     * @param agg
     * @return
     */
    Agg saveAggOne(Agg agg) throws DaoException;


}
