package bp.jdbc.framework.x;

/**
 * Fixes where rows come from: a table name or an entity class.
 */
public interface ISelect {

    /**
     * 以 select + from 组合
     *
     * @param table 表名
     * @return Query链
     */
    Querier from(String table);

    /**
     * 适用 Eo 实体类
     *
     * @param beanClass eo类
     * @return this chain
     */
    Querier bean(Class<?> beanClass);
}
