/*
 * Work that Tx runs: returning true commits; false or throwing rolls back.
 */
package bp.jdbc.framework.tx;

import bp.jdbc.framework.dao.BaseDao;

/**
 * 执行事务接口
 */
@FunctionalInterface
public interface Atomic {

    boolean run(BaseDao baseDao) throws Exception;
}
