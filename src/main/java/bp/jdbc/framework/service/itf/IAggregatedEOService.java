package bp.jdbc.framework.service.itf;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.OrderClause;
import bp.jdbc.framework.dao.OrderClauseMap;
import bp.jdbc.framework.dao.itf.AggregatedEODao;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.AggregatedEO;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.SonEO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 聚合服务。
 *
 */
@SuppressWarnings(value = "all")
public interface IAggregatedEOService<Agg extends AggregatedEO> {

    /**
     * 聚合实体类型。
     *
     * @return 聚合实体类型
     */
    Class<Agg> getAggEOClass();

    /**
     * 设置数据源。
     *
     * @param dsName 数据源名称
     */
    default void setDs(String dsName) {
        // The one-argument form always uses the store named "default", so implementations only
        // need the two-argument form; callers on any other store must pass the store name
        // explicitly.
        setDs(dsName, "default");
    }

    /**
     * 设置数据源。
     *
     * @param dsName      数据源名称
     * @param dsStoreName 数据源存储名
     */
    void setDs(String dsName, String dsStoreName);

    /**
     * 聚合EO数据访问接口实例。
     *
     * @return 聚合EO数据访问接口实例
     */
    AggregatedEODao getAggEODao();

    /**
     * DAO接口实例。
     *
     * @return DAO接口
     */
    default BaseDao getBaseDao() {
        // The base DAO is fetched from the aggregated DAO on every call rather than held here, so
        // it reflects whatever that DAO holds at the moment, including any data source set through
        // setDs.
        return getAggEODao().getBaseDao();
    }

    /**
     * 获得聚合EO列表。
     *
     * @param queryWrapper 查询包装器
     * @param <H>          实体EO类型
     * @return 聚合实体列表
     */
    <H extends BaseEO> List<Agg> getAggList(QueryWrapper<H> queryWrapper);

    /**
     * 获得聚合EO列表。
     *
     * @param queryWrapper    查询包装器
     * @param orderClauseMap 排序子句
     * @param <H>             实体EO类型
     * @return 聚合实体列表
     */
    <H extends BaseEO> List<Agg> getAggList(QueryWrapper<H> queryWrapper, OrderClauseMap orderClauseMap);

    /**
     * 获得所有聚合实体列表。
     *
     * @return 所有聚合实体列表
     */
    List<Agg> getAllAggList();

    /**
     * 获得所有聚合实体列表。
     *
     * @param orderClauseMap 排序子句
     * @return 所有聚合实体列表
     */
    List<Agg> getAllAggList(OrderClauseMap orderClauseMap);

    /**
     * 获得单个聚合实体。
     *
     * @param queryWrapper 查询包装器
     * @return 单个聚合实体
     */
    <H extends BaseEO> Agg getAggOne(QueryWrapper<H> queryWrapper);

    /**
     * 获得单个聚合实体。
     *
     * @param queryWrapper    查询包装器
     * @param orderClauseMap 排序子句
     * @param <H>             实体EO类型
     * @return 单个聚合实体
     */
    <H extends BaseEO> Agg getAggOne(QueryWrapper<H> queryWrapper, OrderClauseMap orderClauseMap);

    /**
     * 获得单个聚合实体。
     *
     * @param hid 表头主键值
     * @return 单个聚合实体
     */
    Agg getAggOneByHid(Serializable hid);

    /**
     * 获得单个聚合实体。
     *
     * @param hid             表头主键值
     * @param orderClauseMap 排序子句
     * @return 单个聚合实体
     */
    Agg getAggOneByHid(Serializable hid, OrderClauseMap orderClauseMap);

    /**
     * 获得聚合EO列表。
     *
     * @param hids 表头主键值
     * @return 聚合EO列表
     */
    List<Agg> getAggListByHid(Serializable... hids);

    /**
     * 获得聚合EO列表。
     *
     * @param orderClauseMap 排序子句
     * @param hids            表头主键值
     * @return 聚合EO列表
     */
    List<Agg> getAggListByHid(OrderClauseMap orderClauseMap, Serializable... hids);

    /**
     * 获得单个子表的EO列表。
     *
     * @param headId 表头主键值
     * @return 子表EO列表
     */
    <B extends BaseEO> List<B> getSingleBodyListByHid(String headId);

    /**
     * 获得单个子表的EO列表。
     *
     * @param headId       表头主键值
     * @param queryWrapper 查询包装器
     * @return 子表EO列表
     */
    <B extends BaseEO> List<B> getSingleBodyListByHid(String headId, QueryWrapper<B> queryWrapper);

    /**
     * 获得主从关系下子表EOs。
     *
     * @param hid 表头主键值
     * @return 子实体映射列表
     */
    <S extends SonEO> Map<String, List<S>> getBodyListByHid(Serializable hid);

    /**
     * 获得主从关系下子表EOs。
     *
     * @param hid             表头主键值
     * @param orderClauseMap 排序子句
     * @param <S>             子实体类型
     * @return 子实体映射列表
     */
    <S extends SonEO> Map<String, List<S>> getBodyListByHid(Serializable hid, OrderClauseMap orderClauseMap);

    /**
     * 获得所有表头EO列表。
     *
     * @param <H> 表头EO
     * @return 表头EO列表
     */
    <H extends BaseEO> List<H> getAllHeadList();

    /**
     * 获得所有表头EO列表。
     *
     * @param orderClause 排序子句
     * @param <B>          表头EO
     * @return 表头EO列表
     */
    <B extends BaseEO> List<B> getAllHeadList(OrderClause orderClause);

    /**
     * 获得表头EO列表。
     *
     * @param queryWrapper 查询包装器
     * @param <H>          表头EO
     * @return 表头EO列表
     */
    <H extends BaseEO> List<H> getHeadList(QueryWrapper<H> queryWrapper);

    /**
     * 获得表头EO。
     *
     * @param queryWrapper 查询包装器
     * @param <H>          表头EO
     * @return 表头EO
     */
    <H extends BaseEO> H getHeadOne(QueryWrapper<H> queryWrapper);

    /**
     * 删除聚合EO。
     *
     * @param updateWrapper 更新包装器
     * @param <H>           表头EO
     */
    <H extends BaseEO> void deleteAgg(UpdateWrapper<H> updateWrapper);

    /**
     * 根据主键值删除聚合EO。
     *
     * @param hids 表头主键值
     */
    void deleteAggByHid(Serializable... hids);

    /**
     * 根据主键值删除聚合EO。
     *
     * @param hids 表头主键值
     */
    void deleteAggByHid(List<Serializable> hids);

    /**
     * 保存聚合EO。
     *
     * @param aggEOs 聚合EO
     * @return 聚合EO列表
     */
    List<Agg> saveAgg(Agg... aggEOs);

    /**
     * 保存聚合EO。
     *
     * @param aggEOList 聚合EO列表
     * @return 聚合EO列表
     */
    List<Agg> saveAgg(List<Agg> aggEOList);

    /**
     * 保存单个聚合EO。
     *
     * @param aggEO 聚合EO
     * @return 聚合EO
     */
    Agg saveAggOne(Agg aggEO);

}
