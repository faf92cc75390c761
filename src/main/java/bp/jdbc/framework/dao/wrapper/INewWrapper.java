package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.entityobject.BaseEO;

/**
 * 策略接口：创建各类Wrapper
 *
 */
public interface INewWrapper<T extends BaseEO> {
    /**
     * @return SqlQueryWrapper
     */
    SqlQueryWrapper<T> newSqlQueryWrapper();

    /**
     * @return ConditionQueryWrapper
     */
    ConditionQueryWrapper<T> newConditionQueryWrapper();

    /**
     * @return SqlUpdateWrapper
     */
    SqlUpdateWrapper<T> newSqlUpdateWrapper();

    /**
     * @return ConditionUpdateWrapper
     */
    ConditionUpdateWrapper<T> newConditionUpdateWrapper();
}
