package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.entityobject.BaseEO;

/**
 * 更新操作封装接口，封装支持操作子句的方法
 *
 * @param <T> EO对象
 */
public interface UpdateWrapper<T extends BaseEO> extends IEOClass<T> {

    /**
     * 构建where的完整子句
     *
     * @param baseDao 用于解析使用
     * @return 解析并且构建出来的完整的where子句和参数
     * @throws DaoException 解析过程异常
     */
    SqlAndParameter buildSqlWhere(BaseDao baseDao) throws DaoException;

    /**
     * 构建完整的更新语句，例如UPDATE table SET ... WHERE .....
     *
     * @param baseDao 用于解析使用
     * @return 构建好的更新子句
     * @throws DaoException 解析过程异常
     */
    SqlAndParameter buildUpdateSql(BaseDao baseDao) throws DaoException;

}
