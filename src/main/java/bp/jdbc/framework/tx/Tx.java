/*
 * Runs an Atomic block inside one JDBC transaction on a BaseDao built for a chosen data source and
 * store, and reports the result as a Promise. Callers pick the source with ds or dao and then call
 * run, or call runDef for the no-arg BaseDao. run0 shares the dao and turns off auto-commit on its
 * session. It commits when the block returns true and rolls back when the block returns false or
 * throws. On every path it then restores auto-commit, releases the session and unshares the dao.
 */
package bp.jdbc.framework.tx;

import bp.jdbc.framework.JdbcSession;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;

/**
 * 事务类
 *
 */
public class Tx {

    /**
     * The dao handed to the Atomic; its session's transaction is the one committed or rolled back.
     */
    private BaseDao baseDao;

    /**
     * A null dsName selects the no-arg BaseDao and ignores dsStore; a null dsStore selects the
     * one-argument form.
     */
    private Tx(String dsName, String dsStore) {
        if (dsName == null) {
            this.baseDao = new BaseDao();
        } else if (dsStore == null) {
            this.baseDao = new BaseDao(dsName);
        } else {
            this.baseDao = new BaseDao(dsName, dsStore);
        }
    }

    /**
     * Only the two names are taken from the given dao; a new BaseDao is built from them.
     */
    private Tx(BaseDao baseDao) {
        this(baseDao.getDsName(), baseDao.getDsStoreName());
    }

    /**
     * 在指定的DataSource上下文中启动一个事务
     *
     * @param dsName dataSource名称
     * @return Tx实例
     */
    public static Tx ds(String dsName) {
        return new Tx(dsName, null);
    }

    /**
     * 在指定的DataSource和DataSourceStore上启动一个事务
     *
     * @param dsName  dataSource名称
     * @param dsStore dataSourceStore名称
     * @return Tx实例
     */
    public static Tx ds(String dsName, String dsStore) {
        return new Tx(dsName, dsStore);
    }

    /**
     * 获得指定BaseDao对应的dsName和dsStore设置
     *
     * @param baseDao baseDao实例
     * @return Tx实例
     */
    public static Tx dao(BaseDao baseDao) {
        return new Tx(baseDao);
    }

    private Promise run0(Atomic atomic) {
        // share comes before the session is fetched, and unshare comes only after release in the
        // finally block, so the shared state spans the whole transaction.
        baseDao.share();
        JdbcSession jdbcSession = baseDao.getJdbcManager().getJdbcSession();
        try {
            // With auto-commit off, statements on this session stay uncommitted until commit or
            // rollback below.
            jdbcSession.setAutoCommit(false);
            if (atomic.run(baseDao)) { // 事务执行成功，提交事务
                jdbcSession.commitTransaction();
                return Promise.SUCCESS;
            } else { // 未正常执行事务，回滚并返回失败
                // A false return is a failure without an exception: roll back, then fall through
                // to FAILURE after the finally block.
                jdbcSession.rollbackTransaction();
            }
        } catch (Exception e) {
            // 尝试回滚事务并返回失败标志
            try {
                // A failed rollback is not reported, so the Promise carries the block's own
                // exception.
                jdbcSession.rollbackTransaction();
            } catch (DaoException e1) {
            }
            return new Promise(e);
        } finally {
            // Runs after commit, after rollback and after an exception. release and unshare sit in
            // an inner finally, so they still run if restoring auto-commit fails.
            if (jdbcSession != null) {
                try {
                    jdbcSession.setAutoCommit(true);
                } catch (DaoException e) {
                } finally {
                    jdbcSession.release();
                    baseDao.unshare();
                }
            }
        }
        // Reached only when the block returned false.
        return Promise.FAILURE;
    }

    public Promise run(Atomic atomic) {
        return run0(atomic);
    }

    public static Promise runDef(Atomic atomic) {
        return new Tx(null, null).run0(atomic);
    }

    /**
     * Holds what every Promise reports: the success flag and the exception, which is null for
     * SUCCESS, FAILURE and the boolean constructor.
     */
    static class ResultInfo {
        private boolean successful; // 执行是否成功
        private Exception exception; // 异常对象

        public ResultInfo(boolean successful, Exception exception) {
            this.successful = successful;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * 事务执行结束后返回状态对象
     */
    public static class Promise {
        // 成功实例
        public static final Promise SUCCESS = new Promise(true);
        // 失败实例
        public static final Promise FAILURE = new Promise(false);

        private ResultInfo resultInfo; // 存储异常和状态标志

        private Promise() { // 防止外部调用
        }

        public Promise(boolean successful) {
            this.resultInfo = new ResultInfo(successful, null);
        }

        /**
         * Always unsuccessful; run0 uses it when the block throws.
         */
        public Promise(Exception exception) {
            this.resultInfo = new ResultInfo(false, exception);
        }

        /**
         * 返回运行状态
         *
         * @return 运行状态
         */
        public boolean successful() {
            return resultInfo.isSuccessful();
        }

        /**
         * 返回产生的异常类对象
         *
         * @return 异常类
         */
        public Exception exception() {
            return resultInfo.getException();
        }

        /**
         * 提供一个lambda表达式方式的接口来获取一个成功回调事件.<br>
         * 如果Tx事务完成后执行状态为true，那么this.successful()将为true，继而执行runnable.run().
         *
         * @param runnable 成功时候的回调方法。
         * @return 状态
         */
        public Promise success(Runnable runnable) {
            // Returns this so success and failure can be chained in either order; at most one of
            // them fires.
            if (this.successful())
                runnable.run();
            return this;
        }

        /**
         * 提供一个lambda表达式方式的接口来获取一个失败回调事件.<br>
         * 如果Tx事务完成后执行状态为false，那么this.successful()将为false，继而执行fallible.fail(exception).
         *
         * @param fallible 失败时候的回调方法。
         * @return 状态
         */
        public Promise failure(Fallible fallible) {
            // The exception passed is null when the block returned false instead of throwing.
            if (!this.successful())
                fallible.fail(this.resultInfo.getException());
            return this;
        }

        /**
         * Tx失败时候的回调事件接口
         */
        public interface Fallible {
            void fail(Exception exception);
        }
    }
}
