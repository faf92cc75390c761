/*
 * Keeps one OrderClause per entity class in a HashMap; the mutators return this so calls can be
 * chained.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: OrderClauseMap
 * @Description: 以类为键的排序子句集合，用此集合保存各个类的排序策略
 */
public class OrderClauseMap implements Serializable {

    //以类为键的排序子句集合
    private Map<Class<? extends BaseEO>, OrderClause> orderClauseMap = new HashMap<>();

    public OrderClause getOrderClause(Class<? extends BaseEO> eoClazz) {
        // Returns null when no clause is registered; contains tells that apart from a null stored
        // through add.
        return orderClauseMap.get(eoClazz);
    }

    /**
     * 是否包含了某个类的排序子句
     *
     * @param eoClazz
     * @return
     */
    public boolean contains(Class<? extends BaseEO> eoClazz) {
        return orderClauseMap.containsKey(eoClazz);
    }

    public OrderClauseMap add(Class<? extends BaseEO> eoClazz, OrderClause orderClause) {
        // A second add for the same class replaces the earlier clause.
        orderClauseMap.put(eoClazz, orderClause);
        return this;
    }

    public OrderClauseMap remove(Class<? extends BaseEO> eoClazz) {
        orderClauseMap.remove(eoClazz);
        return this;
    }

    public OrderClauseMap clear() {
        orderClauseMap.clear();
        return this;
    }

    @Override public String toString() {
        return "OrderClauseMap{" + "orderClauseMap=" + orderClauseMap + '}';
    }
}
