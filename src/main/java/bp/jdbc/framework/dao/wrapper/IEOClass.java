package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.entityobject.BaseEO;

/**
 * 获取EO类
 *
 */
public interface IEOClass<T extends BaseEO> {

    /**
     * 设置eo类。
     * @param eoClazz eo类
     */
    void setEOClass(Class<T> eoClazz);

    /**
     * 获取当前eo类。
     * @return eo类
     */
    Class<T> getEOClass();
}
