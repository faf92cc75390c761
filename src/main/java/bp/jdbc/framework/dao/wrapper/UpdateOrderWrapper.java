/*
 * Rewrites the sort column of an EO table so that rows follow the order of a given id list.
 * execute resolves the table, id column and order column names through EOUtil and the dao's field
 * convert strategy. It then queues one UPDATE per id in a single transaction and commits them
 * together. Both the EO class and the ids must be set before execute is called.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.entityobject.BaseEO;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 更新EO对象的id与EO对象orderField的字段列表封装类
 *
 * @param <T> 继承于BaseEO的EO对象信息类对象
 */
public class UpdateOrderWrapper<T extends BaseEO> implements IEOClass<T> {
    /**
     * 需要操作的Entity
     */
    private Class<T> eoClass;
    /**
     * 与Entity类所对应的id数组，并且顺序为需要更新的orderField值
     */
    private Serializable[] ids;

    public UpdateOrderWrapper() {
    }

    public UpdateOrderWrapper(Class<T> eoClazz) {
        this.setEOClass(eoClazz);
        Asserts.argClassRequireNonNull(eoClazz, this);
    }

    @Override
    public void setEOClass(Class<T> eoClazz) {
        this.eoClass = eoClazz;
    }

    @Override
    public Class<T> getEOClass() {
        return this.eoClass;
    }

    /**
     * 设置ID数组，必须对应需要修改的EO对象排序的id数组
     *
     * @param ids ID数组，必须对应需要修改的EO对象排序
     * @return {@code UpdateOrderWrapper<T>}实例，可以接着调用其它方法去设置参数
     */
    public UpdateOrderWrapper<T> ids(Serializable... ids) {
        // The array is stored as passed, and each id's position becomes its new order value.
        this.ids = ids;
        return this;
    }

    /**
     * 执行更新orderField的字段的方法
     *
     * @param baseDao 数据库操作对象
     * @throws DaoException 操作异常
     */
    public void execute(BaseDao baseDao) throws DaoException {
        String tableName = EOUtil.getTableName(this.eoClass);
        String idField = EOUtil.getTableIdFieldName(this.eoClass,
                baseDao.getFieldConvertStrategy());
        String orderField = EOUtil.getTableOrderFieldName(this.eoClass,
                baseDao.getFieldConvertStrategy());

        String sql =
                "UPDATE " + tableName + " SET " + orderField + " = ? WHERE " + idField + " = ?";
        JdbcTransaction transaction = baseDao.getJdbcManager().getJdbcSession().createTransaction();
        try {
            // Values are zero-based: ids(7, 3, 9) sets the order field to 0 for id 7, 1 for id 3
            // and 2 for id 9.
            for (int i = 0; i < this.ids.length; i++) {
                transaction.addBatch(sql, SqlParameter.create(i, this.ids[i]));
            }
            // All queued updates are executed and committed as one unit.
            transaction.executeBatchAndCommit();
        } catch (Exception e) {
            // Any failure rolls back the whole batch, and the exception is rethrown to the caller.
            transaction.rollback();
            throw e;
        } finally {
            // The transaction is released whether the batch succeeded or failed.
            if (transaction != null) {
                transaction.release();
            }
        }
    }

    @Override
    public String toString() {
        return "UpdateOrderWrapper{" +
                "eoClass=" + eoClass +
                ", ids=" + Arrays.toString(ids) +
                '}';
    }
}
