/*
 * Gives one data-access object over either a named data source or a supplied JDBC connection. It
 * runs raw SQL queries, updates and procedure calls, and persists entity objects by building
 * INSERT, UPDATE and DELETE text from their annotations through a field convert strategy. Each
 * public operation takes a JdbcManager from getJdbcManager, does its work, and releases the
 * manager in finally. Write operations open a JdbcTransaction and hand it to a NeedCommit
 * counterpart, which only queues and executes batches; the outer operation then commits or rolls
 * back. In share mode one manager is cached and reused, and release, commit and rollback do
 * nothing until unshare.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.JdbcSession;
import bp.jdbc.framework.JdbcTransaction;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.BPBooleanProperty;
import bp.jdbc.framework.annotation.eo.BPDateProperty;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.EnableLogicDelete;
import bp.jdbc.framework.annotation.eo.EnableTimestamp;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.setting.LogicDeleteValueSetting;
import bp.jdbc.framework.annotation.eo.setting.TimestampValueSetting;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy.AutoIdGenerationStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy.SetIdGenerationStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.dao.itf.basedao.IDbDao;
import bp.jdbc.framework.dao.itf.basedao.IEODao;
import bp.jdbc.framework.dao.itf.basedao.IQueryClassDao;
import bp.jdbc.framework.dao.itf.basedao.IQueryRecordDao;
import bp.jdbc.framework.dao.itf.basedao.ITransactionDao;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.returntype.HasValue;
import bp.jdbc.framework.dao.wrapper.QueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.dao.wrapper.UpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.EOState;
import bp.jdbc.framework.paramtype.NullParamType;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.processor.ArrayListProcessor;
import bp.jdbc.framework.processor.BeanListProcessor;
import bp.jdbc.framework.processor.BeanProcessor;
import bp.jdbc.framework.processor.OneColumnProcessor;
import bp.jdbc.framework.processor.OneResultProcessor;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.processor.RecordProcessor;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDateObject;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;
import bp.pub.valueobject.ValueObject;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用数据查询和操作接口，尾部带NeedCommit的方法用于支持事务调用特性，由调用方提交事务。
 */
public class BaseDao implements IDbDao, IEODao, ITransactionDao, IQueryRecordDao, IQueryClassDao {
    /**
     * Data source name. Together with dsStoreName it locates the data source VO and builds
     * name-based JdbcManagers. The no-argument constructor sets it to platform.
     */
    private String dsName;
    /**
     * Store name. It also selects the BPJdbcProperties used for the fallback convert strategy and
     * by getBPJdbcProperties, and it is passed to id generation as the store.
     */
    private String dsStoreName;

    /**
     * When non-null, every JdbcManager and getDbType wrap this connection instead of resolving the
     * data source by name. The cache switch is not applied to managers built on it.
     */
    private Connection connection;
    /**
     * Maps Java field names to column names through convertToTableField and back through
     * convertToBeanField, so every generated statement depends on it. Read it through
     * getFieldConvertStrategy, which fills it lazily.
     */
    private FieldConvertStrategy fieldConvertStrategy;

    /**
     * 是否共享JdbcManager，默认不共享。共享模式下各个方法中不释放JdbcManager，也不提交或回滚事务，
     * 该模式不能用于多线程中使用！！！
     */
    private boolean isShareableJdbcManager = false;

    /**
     * Created on the first getJdbcManager call after share and returned by every later call.
     * unshare releases it and sets it back to null, so the next share starts with a fresh manager.
     */
    private JdbcManager shareableJdbcManager;


    /**
     * Name-based defaults: data source platform in store default. The strategy and the connection
     * stay null, and the strategy is resolved on first use.
     */
    public BaseDao() {
        this.dsName = "platform";

        this.dsStoreName = "default";
    }

    /**
     * Both names are kept as given; nothing is checked until a method looks the data source up.
     */
    public BaseDao(String dbSourceName, String dsStoreName) {
        this.dsName = dbSourceName;
        this.dsStoreName = dsStoreName;
    }

    /**
     * Uses the given data source name in the default store.
     */
    public BaseDao(String dbSourceName) {
        this.dsName = dbSourceName;
        this.dsStoreName = "default";
    }

    /**
     * dsName and dsStoreName stay null here. Methods that look up the data source by name receive
     * null names; getDbType reads the type from the connection.
     */
    public BaseDao(Connection connection, FieldConvertStrategy fieldConvertStrategy) {
        this.connection = connection;
        // A non-null strategy here is returned as is by getFieldConvertStrategy. A null one makes
        // it look the data source up by the names, which this constructor leaves null.
        this.fieldConvertStrategy = fieldConvertStrategy;
    }

    /**
     * Resolved once and cached. The data source's own class name wins, and a blank one falls back
     * to the store-wide property. The class is built through its no-argument constructor. On any
     * failure a RuntimeException is thrown with nothing cached, so the next call tries again.
     */
    public FieldConvertStrategy getFieldConvertStrategy() {
        // The cached instance skips the lookup, so after one successful resolution no further
        // reflection happens in this BaseDao.
        if (fieldConvertStrategy != null) {
            return fieldConvertStrategy;
        }
        String strategyClassName = DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName).getFieldConvertStrategy();
        strategyClassName = (strategyClassName == null || strategyClassName.trim().length() == 0) ?
                BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName).getFieldConvertStrategy() : strategyClassName;
        try {
            // A null class name makes Class.forName throw. That exception, like a missing class or
            // a failing constructor, is wrapped by the catch below.
            Class clazz = Class.forName(strategyClassName);
            this.fieldConvertStrategy = (FieldConvertStrategy) clazz.newInstance();
            return this.fieldConvertStrategy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置模式为JdbcManager共享模式，该模式不能用于多线程场景！<br>
     * 这仅针对单独的一个BaseDao，另一个BaseDao仍为独立模式<br>
     * 示例：<br>
     * BaseDao baseDao = new BaseDao();<br>
     * baseDao.share()// 使用共享模式；<br>
     * baseDao.unshare()// 使用独立模式；<br>
     */
    public BaseDao share() {
        // Only the flag changes. No manager is created until getJdbcManager is next called, so
        // calling share twice has no further effect.
        isShareableJdbcManager = true;
        return this;
    }

    /**
     * 设置模式为JdbcManager独立模式，并释放已共享的JdbcManager。<br>
     * 这仅针对单独的一个BaseDao<br>
     * 示例：<br>
     * BaseDao baseDao = new BaseDao();<br>
     * baseDao.share()// 使用共享模式；<br>
     * baseDao.unshare()// 使用独立模式；<br>
     */
    public BaseDao unshare() {
        isShareableJdbcManager = false;
        // The manager is released before the reference is dropped, so it is freed once. When no
        // shared manager was created since share, the field is null and only the flag is reset.
        if (shareableJdbcManager != null) {
            shareableJdbcManager.release();
            shareableJdbcManager = null;
        }
        return this;
    }

    /**
     * Read when a name-based JdbcManager is created and pushed to its session. In share mode the
     * shared manager receives it only once, at creation, so a later disableCache call does not
     * reach an existing shared manager.
     */
    private boolean cacheDisabled = false;

    /**
     * 禁止使用缓存功能，默认未禁止，未调用过该方法时，初始化JdbcManager使用默认的缓存设置。
     */
    public void disableCache(boolean disabled) {
        this.cacheDisabled = disabled;
    }

    public String getDsName() {
        return dsName;
    }

    public String getDsStoreName() {
        return dsStoreName;
    }

    /**
     * Properties of this DAO's store, read from the global BPJdbcContext. With the connection
     * constructor the store name is null.
     */
    public BPJdbcProperties getBPJdbcProperties() {
        return BPJdbcContext.getInstance().getBPJdbcProperties(dsStoreName);
    }

    /**
     * Declared to return T so callers can write return throwDAOException(e) where a value is
     * expected. Each overload always throws and never returns.
     */
    public static <T> T throwDAOException(Exception e) throws DaoException {
        throw new DaoException(e);
    }

    public static <T> T throwDAOException(String msg) throws DaoException {
        throw new DaoException(msg);
    }

    public static <T> T throwDAOException(String msg, Exception e) throws DaoException {
        throw new DaoException(msg, e);
    }

    /**
     * Takes one of four paths. Share mode reuses the cached manager or lazily creates it;
     * otherwise a new manager is made per call. Either way a supplied connection wins over the
     * names, and only name-based managers get the cache switch. Callers pass the result to
     * release, which frees it only outside share mode.
     */
    public JdbcManager getJdbcManager() {
        if (isShareableJdbcManager) {
            if (shareableJdbcManager == null) {
                if (connection != null)
                    shareableJdbcManager = JdbcManager.newInstance(connection, getFieldConvertStrategy());
                else {
                    shareableJdbcManager = JdbcManager.newInstance(dsName, dsStoreName);
                    shareableJdbcManager.getJdbcSession().disableCache(cacheDisabled);
                }
            }
            return shareableJdbcManager;
        }

        if (connection != null)
            return JdbcManager.newInstance(connection, getFieldConvertStrategy());

        JdbcManager jdbcManager = JdbcManager.newInstance(dsName, dsStoreName);
        jdbcManager.getJdbcSession().disableCache(cacheDisabled);
        return jdbcManager;
    }

    public String getDbType() throws DaoException {
        // With a connection, the type is read through a new JdbcSession on every call. By name,
        // the data source is asserted to exist before its VO is read.
        if (connection != null) {
            return new JdbcSession(connection, getFieldConvertStrategy()).getDbType();
        }
        SQLUtil.Assert.existsDataSource(dsName, dsStoreName);
        return DataSourceStoreManager.getInstance().getDataSourceVO(dsName, dsStoreName).getDbType();
    }

    /**
     * Runs the SQL through a fresh or shared manager. An SQLException becomes a DaoException, and
     * the release in finally runs on both paths. retObj is null on return only when the processor
     * itself produced null.
     */
    @Override
    public <T> T executeQuery(String sql, AbstractResultSetProcessor rsp) throws DaoException {

        T retObj = null;

        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeQuery(sql, rsp);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    @Override
    public <T> T executeQuery(String sql, SqlParameter sqlParam, AbstractResultSetProcessor rsp) throws DaoException {
        // A null or empty parameter set falls back to the unbound overload, so SQL without
        // placeholders never goes through parameter binding.
        if (sqlParam == null || sqlParam.isEmpty())
            return executeQuery(sql, rsp);

        T retObj = null;
        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeQuery(sql, sqlParam, rsp);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    /**
     * Returns the row count reported by the manager. The initial -1 is never returned, because the
     * catch always throws.
     */
    @Override
    public int executeUpdate(String sql) throws DaoException {

        int retObj = -1;

        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeUpdate(sql);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    /**
     * Same wrap-and-release pattern, with the parameters handed to the manager for binding.
     */
    @Override
    public int executeUpdate(String sql, SqlParameter sqlParam) throws DaoException {
        int retObj = -1;
        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeUpdate(sql, sqlParam);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    /**
     * Passes the primary key name through to JdbcManager.executeUpdate. Errors and release follow
     * the same pattern as the plain overload.
     */
    @Override
    public int executeUpdate(String sql, String primaryKey) throws DaoException {
        int retObj = -1;

        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeUpdate(sql, primaryKey);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }

        return retObj;
    }

    @Override
    public int executeUpdate(String sql, SqlParameter sqlParam, String primaryKey) throws DaoException {
        int retObj = -1;
        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeUpdate(sql, sqlParam, primaryKey);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }

        return retObj;
    }

    // ############################################################
    // ###################### Modify Data By EO ################### //
    // ############################################################

    // ---------------- EnableLogicDelete
    private boolean isEnableLogicDelete(EnableLogicDelete enableLogicDelete) {
        // A missing annotation and one with enable set to false are treated alike. In both cases
        // the class gets physical deletes, and its inserts get no logic-delete initial value.
        return enableLogicDelete != null && enableLogicDelete.enable();
    }

    // ---------------- EnableTimestamp
    private boolean isEnableTimestamp(EnableTimestamp enableTimestamp) {
        // Same rule for timestamps: only a present, enabled annotation turns on timestamp
        // handling.
        return enableTimestamp != null && enableTimestamp.enable();
    }

    /**
     * The list form converts to an array and delegates; the varargs form does all the work.
     */
    @Override
    public <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction transaction, List<T> eos) throws DaoException {
        return deleteByIdNeedCommit(transaction, eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Deletes by each EO's own key into the caller's transaction. With logic delete and timestamp,
     * the text is UPDATE table SET logic = ?,stamp = ? WHERE id = ? with params [delete value,
     * timestamp, key]. Without logic delete it is DELETE FROM table WHERE id = ?. The text is
     * built once per class in sqls and reused. Empty input returns an empty list without touching
     * the transaction.
     */
    @Override
    public <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction transaction, T... eos) throws DaoException {
        if (PubUtil.isEmpty(eos)) return Collections.emptyList();

        // Both checks run on the whole array before the loop queues anything.
        BaseEOChecker.checkEOBdInfos(eos);
        BaseEOChecker.checkPKExists(eos);

        Map<Class, String> sqls = new HashMap<Class, String>();
        // Declared outside the loop but reassigned for each logic-delete EO. A new setting
        // instance is created per such EO, and its delete and timestamp values are read for that
        // EO's row.
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        TimestampValueSetting timestampValueSetting = null;

        for (BaseEO baseEO : eos) {
            SqlParameter param = new SqlParameter();

            EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(baseEO.getClass(), EnableLogicDelete.class);
            if (isEnableLogicDelete(enableLogicDelete)) {
                logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());

                EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(baseEO.getClass(), EnableTimestamp.class);
                if (isEnableTimestamp(enableTimestamp))
                    timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());

                String deleteSQL;
                if (sqls.containsKey(baseEO.getClass())) {
                    deleteSQL = sqls.get(baseEO.getClass());
                } else {
                    Field logicField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableLogicDelete.class);
                    // The logic-delete, timestamp and id columns all go through the field convert
                    // strategy.
                    String setFragment = getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?";
                    if (isEnableTimestamp(enableTimestamp)) {
                        Field timestampField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableTimestamp.class);
                        setFragment += ("," + getFieldConvertStrategy().convertToTableField(timestampField.getName()) + " = ?");
                    }

                    deleteSQL = "UPDATE " +
                            EOUtil.getTableName(baseEO.getClass()) +
                            " SET " + setFragment + " WHERE " +
                            EOUtil.getTableIdFieldName(baseEO.getClass(), this.getFieldConvertStrategy())
                            + " = ? ";
                    sqls.put(baseEO.getClass(), deleteSQL);
                }

                // Parameter order must match placeholder order: SET values first, then the key in
                // WHERE. The timestamp is added only when enabled, which keeps the count equal to
                // the placeholders in the cached text for that class.
                param.addParam(logicDeleteValueSetting.returnDeleteValue());
                if (isEnableTimestamp(enableTimestamp))
                    param.addParam(timestampValueSetting.returnTimestampValue());
                param.addParam(baseEO.getPrimaryKey());

                // Only queued here; nothing reaches the database until executeBatch below.
                transaction.addBatch(deleteSQL, param);
            } else {
                String deleteSQL;
                if (sqls.containsKey(baseEO.getClass())) {
                    deleteSQL = sqls.get(baseEO.getClass());
                } else {
                    deleteSQL = "DELETE FROM " +
                            EOUtil.getTableName(baseEO.getClass()) +
                            " WHERE " +
                            EOUtil.getTableIdFieldName(baseEO.getClass(), this.getFieldConvertStrategy())
                            + " = ? ";
                    sqls.put(baseEO.getClass(), deleteSQL);
                }

                param.addParam(baseEO.getPrimaryKey());
                transaction.addBatch(deleteSQL, param);
            }
        }

        // Runs the queued statements in one go. Commit or rollback remains with the caller.
        transaction.executeBatch();

        // The map is local, so clearing it only drops this call's per-class text cache.
        sqls.clear();
        sqls = null;

        // Returns the keys read from the EOs by SQLUtil.getBaseVoIds, not affected-row counts. A
        // key that matched no row is therefore still listed.
        return SQLUtil.getBaseVoIds(eos);
    }

    @Override
    public <T extends BaseEO> List<Serializable> deleteById(List<T> eos) throws DaoException {
        return deleteById(eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Owns the whole transaction: create, delegate, commit. On SQLException it rolls back and
     * rethrows as DaoException, and finally releases the manager. In share mode commit and
     * rollback are skipped, leaving the changes in the shared manager's transaction.
     */
    @Override
    public <T extends BaseEO> List<Serializable> deleteById(T... eos) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            List<Serializable> delIds = deleteByIdNeedCommit(transaction, eos);
            commit(transaction);
            return delIds;
        } catch (SQLException e) {
            rollback(transaction);
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        // Every successful path returns inside the try and the catch always throws, so no normal
        // return reaches this line.
        return Collections.emptyList();
    }

    /**
     * Returns the first key of a single-EO delete, which is that EO's own key.
     */
    @Override
    public <T extends BaseEO> Serializable deleteOneById(T eo) throws DaoException {
        return deleteById(eo).get(0);
    }

    @Override
    public <T extends BaseEO> void deleteByParentIdNeedCommit(JdbcTransaction transaction, Class<T> cls, List<Serializable> parentIds) throws DaoException {
        deleteByParentIdNeedCommit(transaction, cls, parentIds.toArray(new Serializable[parentIds.size()]));
    }

    /**
     * Deletes children by parent key, queuing one statement per parent id against the table's
     * parent-id column. With logic delete, each statement is UPDATE table SET logic = ?[,stamp =
     * ?] WHERE parent = ?. For parents [p1, p2] two statements are queued, each with a delete
     * value, the optional timestamp and that parent id. The batch runs at the end without commit,
     * and nothing is returned.
     */
    @Override
    public <T extends BaseEO> void deleteByParentIdNeedCommit(JdbcTransaction transaction, Class<T> cls, Serializable... parentIds) throws DaoException {
        BaseEOChecker.checkEOBdInfo(cls);
        BaseEOChecker.checkParentIdsNotBlank(cls, parentIds);

        // The annotation, setting and logic field are fetched once before the loop. The timestamp
        // parts and the SQL text are looked up and rebuilt again for each parent id.
        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(cls, EnableLogicDelete.class);
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        Field logicField = null;
        if (isEnableLogicDelete(enableLogicDelete)) {
            logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
            logicField = BeanReflectUtil.getFieldByAnnotation(cls, EnableLogicDelete.class);
        }

        TimestampValueSetting timestampValueSetting = null;
        Field timestampField = null;
        for (Serializable parentId : parentIds) {
            if (isEnableLogicDelete(enableLogicDelete)) {
                EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(cls, EnableTimestamp.class);
                if (isEnableTimestamp(enableTimestamp)) {
                    // A new setting per parent id means each parent's statement reads its own
                    // timestamp value.
                    timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
                    timestampField = BeanReflectUtil.getFieldByAnnotation(cls, EnableTimestamp.class);
                }

                Serializable ts = isEnableTimestamp(enableTimestamp) ? timestampValueSetting.returnTimestampValue() : null;
                String setFragment = getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?";
                if (isEnableTimestamp(enableTimestamp))
                    setFragment += ("," + getFieldConvertStrategy().convertToTableField(timestampField.getName()) + " = ?");

                String deleteSQL = "UPDATE " +
                        EOUtil.getTableName(cls) +
                        " SET " + setFragment + " WHERE " +
                        EOUtil.getTableParentIdFieldName(cls, this.getFieldConvertStrategy())
                        + " = ? ";
                SqlParameter param = new SqlParameter();
                param.addParam(logicDeleteValueSetting.returnDeleteValue());
                if (isEnableTimestamp(enableTimestamp))
                    param.addParam(ts);
                param.addParam(parentId);
                transaction.addBatch(deleteSQL, param);
            } else {
                String deleteSQL = "DELETE FROM " +
                        EOUtil.getTableName(cls) +
                        " WHERE " +
                        EOUtil.getTableParentIdFieldName(cls, this.getFieldConvertStrategy())
                        + " = ? ";
                SqlParameter param = new SqlParameter();
                param.addParam(parentId);
                transaction.addBatch(deleteSQL, param);
            }
        }
        transaction.executeBatch();
    }

    @Override
    public <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction transaction, Class<T> cls, List<Serializable> ids) throws DaoException {
        return deleteByIdNeedCommit(transaction, cls, ids.toArray(new Serializable[ids.size()]));
    }

    /**
     * Deletes by class and key list. Unlike the parent-id form, the timestamp value ts is taken
     * once, so every key in one call gets the same stamp, while returnDeleteValue is called per
     * key. The result is Arrays.asList over the caller's array, so it is fixed-size and reflects
     * later changes to that array.
     */
    @Override
    public <T extends BaseEO> List<Serializable> deleteByIdNeedCommit(JdbcTransaction transaction, Class<T> cls, Serializable... ids) throws DaoException {
        BaseEOChecker.checkEOBdInfo(cls);
        BaseEOChecker.checkIdsNotBlank(cls, ids);

        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(cls, EnableLogicDelete.class);
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        Field logicField = null;
        if (isEnableLogicDelete(enableLogicDelete)) {
            logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
            logicField = BeanReflectUtil.getFieldByAnnotation(cls, EnableLogicDelete.class);
        }

        if (isEnableLogicDelete(enableLogicDelete)) {
            EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(cls, EnableTimestamp.class);
            TimestampValueSetting timestampValueSetting = null;
            Field timestampField = null;
            if (isEnableTimestamp(enableTimestamp)) {
                timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
                timestampField = BeanReflectUtil.getFieldByAnnotation(cls, EnableTimestamp.class);
            }

            Serializable ts = isEnableTimestamp(enableTimestamp) ? timestampValueSetting.returnTimestampValue() : null;
            String setFragment = getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?";
            if (isEnableTimestamp(enableTimestamp))
                setFragment += ("," + getFieldConvertStrategy().convertToTableField(timestampField.getName()) + " = ?");

            String deleteSQL = "UPDATE " +
                    EOUtil.getTableName(cls) +
                    " SET " + setFragment + " WHERE " +
                    EOUtil.getTableIdFieldName(cls, this.getFieldConvertStrategy())
                    + " = ? ";
            // Queues one batch entry per id with the same text. For ids [a, b] with timestamps on,
            // the params are [delete, ts, a] and [delete, ts, b].
            for (int i = 0; i < ids.length; i++) {
                SqlParameter param = new SqlParameter();
                param.addParam(logicDeleteValueSetting.returnDeleteValue());
                if (isEnableTimestamp(enableTimestamp))
                    param.addParam(ts);
                param.addParam(ids[i]);
                transaction.addBatch(deleteSQL, param);
            }
        } else {
            String deleteSQL = "DELETE FROM " +
                    EOUtil.getTableName(cls) +
                    " WHERE " +
                    EOUtil.getTableIdFieldName(cls, this.getFieldConvertStrategy())
                    + " = ? ";
            for (int i = 0; i < ids.length; i++) {
                SqlParameter param = new SqlParameter();
                param.addParam(ids[i]);
                transaction.addBatch(deleteSQL, param);
            }
        }

        transaction.executeBatch();

        return Arrays.asList(ids);
    }

    @Override
    public <T extends BaseEO> List<Serializable> deleteById(Class<T> cls, List<Serializable> ids) throws DaoException {
        return deleteById(cls, ids.toArray(new Serializable[ids.size()]));
    }

    /**
     * Validates before opening a manager, so a rejected class or blank id list never creates one.
     * The same checks run again inside deleteByIdNeedCommit. Returns the input ids as given.
     */
    @Override
    public <T extends BaseEO> List<Serializable> deleteById(Class<T> cls, Serializable... ids) throws DaoException {
        BaseEOChecker.checkEOBdInfo(cls);
        BaseEOChecker.checkIdsNotBlank(cls, ids);

        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            deleteByIdNeedCommit(transaction, cls, ids);
            commit(transaction);
        } catch (SQLException e) {
            rollback(transaction);
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }

        return Arrays.asList(ids);
    }

    @Override
    public <T extends BaseEO> Serializable deleteOneById(Class<T> cls, Serializable id) throws DaoException {
        return deleteById(cls, id).get(0);
    }

    /**
     * Resolves date and boolean annotations, inserts in a transaction of its own, and returns the
     * first new key, or null when insert reported none. Any exception, including a DaoException
     * from insert, is wrapped in a new DaoException.
     */
    @Override
    public <T extends BaseEO> Serializable insertOne(T eo) throws DaoException {
        List<Serializable> pks = null;
        try {
            resolvePropertyAnnotations(eo);
            pks = insert(eo);
        } catch (Exception e) {
            throwDAOException(e);
        }

        return PubUtil.isEmpty(pks) ? null : pks.get(0);
    }

    @Override
    public <T extends BaseEO> List<Serializable> insertNeedCommit(JdbcTransaction transaction, List<T> eos) throws DaoException {
        return insertNeedCommit(transaction, eos.toArray(new BaseEO[eos.size()]));
    }

    @Override
    public <T extends BaseEO> List<Serializable> insertNeedCommit(JdbcTransaction transaction, T... eos) throws DaoException {
        if (PubUtil.isEmpty(eos)) return Collections.emptyList();

        BaseEOChecker.checkEOBdInfos(eos);

        Map<Class, String> sqls = new HashMap<Class, String>();

        List<Serializable> newPks = new ArrayList<>();

        Object objValue = null;
        Map<Class, List<String>> dbJavaFieldsMap = new HashMap<Class, List<String>>();
        LogicDeleteValueSetting logicDeleteValueSetting = null;
        Field logicField = null;

        IdGenerationStrategy idGenerationStrategy = null;
        // Read once for the whole call and used to quote every column name in the generated text.
        String dbType = getDbType();
        for (BaseEO baseEO : eos) {
            resolvePropertyAnnotations(baseEO);

            SqlParameter param = new SqlParameter();
            List<String> fields = EOUtil.getTableFieldNames(baseEO.getClass(), this.getFieldConvertStrategy());

            String sql;
            // The INSERT text is built once per EO class and reused for later EOs of the same
            // class in this call, together with the column list it was built from.
            if (sqls.containsKey(baseEO.getClass())) {
                sql = sqls.get(baseEO.getClass());
                // When the class has no table fields, the cached text was built from the fallback
                // list. The same cached list must then be used so the values stay aligned with the
                // placeholders.
                if (PubUtil.isEmpty(fields)) fields = dbJavaFieldsMap.get(baseEO.getClass());
            } else {
                String tableName = EOUtil.getTableName(baseEO.getClass());
                // When the class declares no table fields, the column list comes from
                // SQLUtil.getJavaFields for the table, converted back to column names, and is
                // cached per class for this call.
                if (PubUtil.isEmpty(fields)) {
                    if (!dbJavaFieldsMap.containsKey(baseEO.getClass())) {
                        dbJavaFieldsMap.put(baseEO.getClass(), SQLUtil.getJavaFields(EOUtil.getTableName(baseEO.getClass()), baseEO.getClass(), this)
                                .stream().map(this.getFieldConvertStrategy()::convertToTableField).toList());
                    }
                    fields = dbJavaFieldsMap.get(baseEO.getClass());
                }

                StringBuilder strBlocks = new StringBuilder();
                StringBuilder strFields = new StringBuilder();

                // Quoted names go into the text, while the value loop below works on the unquoted
                // names. For columns a and b the text is INSERT INTO table(a,b) VALUES(?,?), with
                // a and b in their quoted form.
                for (String field : fields) {
                    field = SQLUtil.quoteField(field, dbType);
                    if (strFields.length() > 0) {
                        strFields.append(",");
                        strBlocks.append(",");
                    }
                    strFields.append(field);
                    strBlocks.append("?");
                }
                sql = "INSERT INTO " + tableName + "(" + strFields + ") VALUES(" + strBlocks + ")";
                sqls.put(baseEO.getClass(), sql);
            }

            // The logic-delete setting and field live outside the loop, but they are used only
            // when the current class enables logic delete, and that same case reassigns them.
            EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(baseEO.getClass(), EnableLogicDelete.class);
            if (isEnableLogicDelete(enableLogicDelete)) {
                logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
                logicField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableLogicDelete.class);
            }

            EnableTimestamp enableTimestamp = BeanReflectUtil.getFieldAnnotation(baseEO.getClass(), EnableTimestamp.class);
            TimestampValueSetting timestampValueSetting = null;
            Field timestampField = null;
            if (isEnableTimestamp(enableTimestamp)) {
                timestampValueSetting = BeanReflectUtil.createObject(enableTimestamp.setting());
                timestampField = BeanReflectUtil.getFieldByAnnotation(baseEO.getClass(), EnableTimestamp.class);
            }

            // Fetched per EO. After the loop the variable holds the last EO's strategy, and that
            // single value chooses executePrimaryKeyBatch or executeBatch for the whole batch.
            idGenerationStrategy = EOUtil.getIdStrategy(baseEO.getClass());

            for (String field : fields) {
                objValue = null;
                // Columns are matched against the annotated Java field names, so converting back
                // through the strategy must reproduce the field name exactly.
                String jFieldName = this.getFieldConvertStrategy().convertToBeanField(field);

                // The timestamp column always takes a fresh value from its setting, and whatever
                // the EO holds is ignored.
                if (isEnableTimestamp(enableTimestamp) && timestampField.getName().equals(jFieldName)) {
                    param.addParam(timestampValueSetting.returnTimestampValue());
                    continue;
                }

                // Inserts start with the setting's initial value, the same value queryOneById
                // filters on, so a new row is found by that lookup.
                if (isEnableLogicDelete(enableLogicDelete) && logicField.getName().equals(jFieldName)) {
                    param.addParam(logicDeleteValueSetting.returnInitValue());
                    continue;
                }

                // For the id column, an EO without a key gets the next id from the strategy for
                // this store; the id is recorded in newPks and written back to the EO. Under the
                // auto strategy objValue stays null, so the column is bound as a typed null. An EO
                // that already has a key keeps it, and that key is recorded.
                if (EOUtil.getTableIdFieldName(baseEO.getClass(), this.getFieldConvertStrategy()).equals(field)) {
                    if (PubUtil.isEmpty(baseEO.getPrimaryKey())) {
                        if (!(idGenerationStrategy instanceof AutoIdGenerationStrategy)) {
                            objValue = idGenerationStrategy.getNextId(dsStoreName);
                            newPks.add((Serializable) objValue);
                            baseEO.setPrimaryKey((Serializable) objValue);
                        }
                    } else {
                        objValue = baseEO.getPrimaryKey();
                        newPks.add((Serializable) objValue);
                    }
                } else {
                    // getAttributeValue on the EO is tried first, and a null result falls back to
                    // reading the field by reflection.
                    objValue = baseEO.getAttributeValue(jFieldName);
                    if (objValue == null) objValue = BeanReflectUtil.getValue(jFieldName, baseEO);
                }

                // An empty string and null are both bound as NullParamType with VARCHAR, so every
                // placeholder gets a value and empty text is stored as NULL.
                if ("".equals(objValue))
                    objValue = null;

                if (objValue == null)
                    objValue = new NullParamType(Types.VARCHAR);

                param.addParam(objValue);
            }

            // For auto ids, the id column name goes with the statement so the generated key can be
            // read back.
            if (idGenerationStrategy instanceof AutoIdGenerationStrategy) {
                transaction.addBatch(sql, param, EOUtil.getTableIdFieldName(baseEO.getClass(), this.getFieldConvertStrategy()));
            } else {
                transaction.addBatch(sql, param);
            }
        }

        if (idGenerationStrategy instanceof AutoIdGenerationStrategy) {
            // Generated keys are assigned to eos by position, key i to eos[i], and appended to
            // newPks after any keys recorded in the loop. A null result leaves both the EOs and
            // the list unchanged.
            Integer[] ids = transaction.executePrimaryKeyBatch();
            if (ids != null) {
                newPks.addAll(Arrays.asList(ids));

                for (int i = 0; i < ids.length; i++) {
                    eos[i].setPrimaryKey(ids[i]);
                }
            }
        } else {
            transaction.executeBatch();
        }

        sqls.clear();
        sqls = null;
        return newPks;
    }

    @Override
    public <T extends BaseEO> List<Serializable> insert(List<T> eos) throws DaoException {
        return insert(eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Transaction wrapper around insertNeedCommit. Returning throwDAOException in the catch gives
     * every path a return value while still always throwing.
     */
    @Override
    public <T extends BaseEO> List<Serializable> insert(T... eos) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            List<Serializable> ids = insertNeedCommit(transaction, eos);
            commit(transaction);
            return ids;
        } catch (SQLException e) {
            rollback(transaction);
            return throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
    }

    @Override
    public <T extends BaseEO> Serializable saveOne(T eo) throws DaoException {
        return save(eo).get(0);
    }

    @Override
    public <T extends BaseEO> List<Serializable> save(List<T> eos) throws DaoException {
        return save(eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Splits EOs into inserts and updates, then runs both in one transaction. Under
     * SetIdGenerationStrategy a new EO is rejected, and an existing one is looked up by key with a
     * count query; under other strategies isNew alone decides. Keys come back with all inserts
     * first, then updates. With a non-auto strategy, [A new, B old, C new] gives [A, C, B], not
     * input order.
     */
    @Override
    public <T extends BaseEO> List<Serializable> save(T... eos) throws DaoException {
        List<Serializable> pks = new ArrayList<>();

        List<T> tInsertVOs = new ArrayList<T>();
        List<T> tUpdateVOs = new ArrayList<T>();

        for (T eo : eos) {
            resolvePropertyAnnotations(eo);

            Class clazz = eo.getClass();

            IdField idFieldAnnotation = EOUtil.getIdFieldAnnotation(clazz);
            if (SetIdGenerationStrategy.class.equals(idFieldAnnotation.value())) {
                if (eo.isNew()) {
                    throwDAOException("SetIdGenerationStrategy ID生成策略下，主键字段值必须手动赋值，不能为空！");
                } else {
                    // 查询主键在数据库中是否存在，若存在，则更新，否则插入
                    int count = queryCount(new SqlQueryWrapper(clazz).where(EOUtil.getTableIdFieldName(clazz, this.getFieldConvertStrategy()) + " = ?", eo.getPrimaryKey()));
                    if (count > 0) {
                        tUpdateVOs.add(eo);
                    } else {
                        tInsertVOs.add(eo);
                    }
                }
            } else {
                // 其他主键生成策略，新记录则为新增，否则为更新
                if (eo.isNew()) {
                    tInsertVOs.add(eo);
                } else {
                    tUpdateVOs.add(eo);
                }
            }
        }

        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            // Inserts are queued and executed before updates, and an empty group is skipped rather
            // than passed on.
            if (!tInsertVOs.isEmpty()) pks.addAll(insertNeedCommit(transaction, tInsertVOs));
            if (!tUpdateVOs.isEmpty()) pks.addAll(updateByIdNeedCommit(transaction, tUpdateVOs));
            commit(transaction);
        } catch (SQLException e) {
            rollback(transaction);
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
            // Clearing in finally only empties the local lists; pks, filled earlier, is
            // unaffected.
            tInsertVOs.clear();
            tUpdateVOs.clear();
        }

        return pks;
    }

    @Override
    public <T extends BaseEO> T saveOneReturn(T eo) throws DaoException {
        return saveReturn(eo).get(0);
    }

    @Override
    public <T extends BaseEO> List<T> saveReturn(List<T> eos) throws DaoException {
        return saveReturn((T[]) eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Saves, then refreshes the first pks.size() EOs of the input through SQLUtil.refreshTsDR,
     * each by its own key. Returns all input EOs as a fixed-size list.
     */
    @Override
    public <T extends BaseEO> List<T> saveReturn(T... eos) throws DaoException {
        List<Serializable> pks = save(eos);
        for (int i = 0; i < pks.size(); i++) {
            SQLUtil.refreshTsDR(eos[i], eos[i].getPrimaryKey(), this);
        }
        return Arrays.asList(eos);
    }

    @Override
    public <T extends BaseEO> Serializable saveOneByState(T eo) throws DaoException {
        return saveByState(eo).get(0);
    }

    @Override
    public <T extends BaseEO> Serializable saveOneByStateNeedCommit(JdbcTransaction transaction, T eo) throws DaoException {
        return saveByStateNeedCommit(transaction, eo).get(0);
    }

    @Override
    public <T extends BaseEO> List<Serializable> saveByStateNeedCommit(JdbcTransaction transaction, List<T> eos) throws DaoException {
        return saveByStateNeedCommit(transaction, eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Routes each EO by its state into one of five groups and queues them in the caller's
     * transaction; an EO without a key is forced to ADD first. Keys come back grouped: inserts,
     * deletes, updates, not-blank updates, then unchanged keys. For [U1 update, A1 add, N1
     * unchanged] the result is [A1, U1, N1]. Each NeedCommit method returns early on an empty
     * group. An SQLException becomes a DaoException without rollback.
     */
    @Override
    public <T extends BaseEO> List<Serializable> saveByStateNeedCommit(JdbcTransaction transaction, T... eos) throws DaoException {
        List<Serializable> ids = new ArrayList<>();

        List<T> tInsertVOs = new ArrayList<>();
        List<T> tDeleteVOs = new ArrayList<>();
        List<T> tUpdateVOs = new ArrayList<>();
        List<T> tUpdateNotBlankFieldVOs = new ArrayList<>();
        List<Serializable> noChangeIds = new ArrayList<>();

        for (T eo : eos) {
            resolvePropertyAnnotations(eo);

            // 无主键的记录按新增处理
            if (PubUtil.isEmpty(eo.getPrimaryKey())) {
                // setEoState changes the caller's EO, so after this call a keyless EO reports ADD
                // even if it was marked otherwise.
                eo.setEoState(EOState.ADD);
            }

            // 状态：0 更新，1 新增，2 删除，4 仅更新非空字段，其他为未变化
            switch (eo.getEoState()) {
                case EOState.UPDATE:
                    tUpdateVOs.add(eo);
                    break;
                case EOState.ADD:
                    tInsertVOs.add(eo);
                    break;
                case EOState.DELETE:
                    tDeleteVOs.add(eo);
                    break;
                case EOState.UPDATE_NOT_BLANK_FIELD:
                    tUpdateNotBlankFieldVOs.add(eo);
                    break;
                default:
                    noChangeIds.add(eo.getPrimaryKey());
            }
        }

        try {
            ids.addAll(insertNeedCommit(transaction, tInsertVOs));
            ids.addAll(deleteByIdNeedCommit(transaction, tDeleteVOs));
            ids.addAll(updateByIdNeedCommit(transaction, tUpdateVOs));
            ids.addAll(updateByIdForNotBlankFieldNeedCommit(transaction, tUpdateNotBlankFieldVOs));
            ids.addAll(noChangeIds);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            tInsertVOs.clear();
            tDeleteVOs.clear();
            tUpdateVOs.clear();
            tUpdateNotBlankFieldVOs.clear();

            noChangeIds.clear();
        }
        return ids;
    }

    @Override
    public <T extends BaseEO> List<Serializable> saveByState(List<T> eos) throws DaoException {
        return saveByState(eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Transaction wrapper around saveByStateNeedCommit. The initial empty list is replaced on
     * success, and every failure path throws.
     */
    @Override
    public <T extends BaseEO> List<Serializable> saveByState(T... eos) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        List<Serializable> ids = Collections.emptyList();
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            ids = saveByStateNeedCommit(transaction, eos);
            commit(transaction);
        } catch (SQLException e) {
            rollback(transaction);
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return ids;
    }

    @Override
    public <T extends BaseEO> List<T> saveByStateReturn(List<T> eos) throws DaoException {
        return saveByStateReturn((T[]) eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * 按记录状态保存，刷新未删除的记录，并将其状态重置为-1后返回；已删除的记录不返回。
     */
    @Override
    public <T extends BaseEO> List<T> saveByStateReturn(T... eos) throws DaoException {
        try {
            List<Serializable> pks = saveByState(eos);

            // 刷新多条记录
            for (int i = 0; i < pks.size(); i++) {
                // Indexes eos by position up to the number of returned keys. Each refresh uses the
                // EO's own key, and deleted or unchanged EOs are skipped.
                Integer voState = eos[i].getEoState();
                if (voState.intValue() != EOState.DELETE && voState.intValue() != EOState.NORMAL) {
                    SQLUtil.refreshTsDR(eos[i], eos[i].getPrimaryKey(), this);
                }
            }

            List<T> list = new ArrayList<>();
            for (int i = 0; i < eos.length; i++) {
                Integer voState = eos[i].getEoState();
                if (voState.intValue() != EOState.DELETE) {
                    eos[i].setEoState(EOState.NORMAL);
                    list.add(eos[i]);
                }
            }

            return list;
        } catch (Exception e) {
            // Rethrows the exception unchanged, without wrapping.
            throw e;
        }
    }

    @Override
    public <T extends BaseEO> Serializable updateOneByIdForNotBlankField(T eo) throws DaoException {
        return updateByIdForNotBlankField(eo).get(0);
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateByIdForNotBlankField(List<T> eos) throws DaoException {
        return updateByIdForNotBlankField(eos.toArray(new BaseEO[eos.size()]));
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateByIdForNotBlankField(T... eos) throws DaoException {
        // The not-blank variant passes true, so SQLUtil.getUpdateSQL builds each statement with
        // that flag set.
        return updateById(true, eos);
    }

    @Override
    public <T extends BaseEO> Serializable updateOneById(T eo) throws DaoException {
        return updateById(eo).get(0);
    }

    /**
     * The wrapper builds both SET and WHERE. Returns true only when at least one row changed, so 0
     * rows gives false.
     */
    @Override
    public <T extends BaseEO> boolean update(UpdateWrapper<T> updateWrapper) throws DaoException {
        SQLUtil.Assert.notNull("updateWrapper", updateWrapper);

        SqlAndParameter sqlAndParameter = updateWrapper.buildUpdateSql(this);
        return retUpdateBool(this.executeUpdate(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()));
    }

    /**
     * SET columns come from updateEO through SQLUtil.getUpdateSQL, and the WHERE comes from the
     * wrapper. The EO's annotations are resolved first, so its date and boolean fields carry their
     * settings.
     */
    @Override
    public <T extends BaseEO> boolean update(T updateEO, UpdateWrapper<T> updateWrapper) throws DaoException {
        SQLUtil.Assert.notNull("updateEO", updateEO);
        SQLUtil.Assert.notNull("updateWrapper", updateWrapper);

        resolvePropertyAnnotations(updateEO);

        SqlAndParameter sqlAndParameter = SQLUtil.getUpdateSQL(updateEO, this, updateWrapper.buildSqlWhere(this));
        return retUpdateBool(this.executeUpdate(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()));
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateById(List<T> eos) throws DaoException {
        return updateById(eos.toArray(new BaseEO[eos.size()]));
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateById(T... eos) throws DaoException {
        return updateById(false, eos);
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateByIdNeedCommit(JdbcTransaction transaction, List<T> eos) throws DaoException {
        return updateByIdNeedCommit(transaction, eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Empty input returns an empty list before any check runs; otherwise a full-field update is
     * queued.
     */
    @Override
    public <T extends BaseEO> List<Serializable> updateByIdNeedCommit(JdbcTransaction transaction, T... eos) throws DaoException {
        if (PubUtil.isEmpty(eos)) return Collections.emptyList();

        return updateByIdForFieldNeedCommit(transaction, false, eos);
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateByIdForNotBlankFieldNeedCommit(JdbcTransaction transaction, List<T> eos) throws DaoException {
        return updateByIdForNotBlankFieldNeedCommit(transaction, eos.toArray(new BaseEO[eos.size()]));
    }

    @Override
    public <T extends BaseEO> List<Serializable> updateByIdForNotBlankFieldNeedCommit(JdbcTransaction transaction, T... eos) throws DaoException {
        return updateByIdForFieldNeedCommit(transaction, true, eos);
    }

    protected <T extends BaseEO> List<Serializable> updateByIdForFieldNeedCommit(JdbcTransaction transaction, boolean updateNotBlankField, List<T> eos) throws DaoException {
        return updateByIdForFieldNeedCommit(transaction, updateNotBlankField, eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Shared body of every id-based update. It checks the EOs, collects their keys in input order,
     * and queues one UPDATE per EO built by SQLUtil.getUpdateSQL from the flag, the class's Java
     * field list and the database type. The field list is read once per class per call, while
     * getDbType is read per EO. All statements run in one batch, and commit stays with the caller.
     */
    protected <T extends BaseEO> List<Serializable> updateByIdForFieldNeedCommit(JdbcTransaction transaction, boolean updateNotBlankField, T... eos) throws DaoException {
        if (PubUtil.isEmpty(eos)) return Collections.emptyList();

        BaseEOChecker.checkEOBdInfos(eos);
        BaseEOChecker.checkPKExists(eos);

        List<Serializable> ids = new ArrayList<Serializable>();

        Map<Class, List<String>> dbJavaFieldsMap = new HashMap<Class, List<String>>();
        for (BaseEO baseEO : eos) {
            resolvePropertyAnnotations(baseEO);

            ids.add(baseEO.getPrimaryKey());

            if (!dbJavaFieldsMap.containsKey(baseEO.getClass())) {
                dbJavaFieldsMap.put(baseEO.getClass(), SQLUtil.getJavaFields(EOUtil.getTableName(baseEO.getClass()), baseEO.getClass(), this));
            }

            SqlAndParameter updateObjs = SQLUtil.getUpdateSQL(baseEO, updateNotBlankField, dbJavaFieldsMap.get(baseEO.getClass()), this.getFieldConvertStrategy(), getDbType());
            transaction.addBatch(updateObjs.getSql(), updateObjs.getSqlParameter());
        }

        dbJavaFieldsMap.clear();
        dbJavaFieldsMap = null;

        transaction.executeBatch();

        return ids;
    }

    protected <T extends BaseEO> List<Serializable> updateById(boolean updateNotBlankField, List<T> eos) throws DaoException {
        return updateById(updateNotBlankField, eos.toArray(new BaseEO[eos.size()]));
    }

    /**
     * Transaction wrapper around updateByIdForFieldNeedCommit; commit and rollback are skipped in
     * share mode.
     */
    protected <T extends BaseEO> List<Serializable> updateById(boolean updateNotBlankField, T... eos) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();
        JdbcTransaction transaction = null;
        try {
            transaction = jdbcManager.getJdbcSession().createTransaction();
            List<Serializable> ids = updateByIdForFieldNeedCommit(transaction, updateNotBlankField, eos);
            commit(transaction);
            return ids;
        } catch (SQLException e) {
            rollback(transaction);
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }

        // The try returns on success and the catch always throws, so no normal return reaches this
        // line.
        return Collections.emptyList();
    }

    /**
     * Runs the wrapper's SQL and maps one row into a Record. With isTranslateField false, the
     * processor gets a null strategy instead of this DAO's.
     */
    @Override
    public <T extends BaseEO> bp.jdbc.framework.util.Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new RecordProcessor(isTranslateField ? this.getFieldConvertStrategy() : null));
    }

    @Override
    public <T extends BaseEO> List<bp.jdbc.framework.util.Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new RecordListProcessor(isTranslateField ? this.getFieldConvertStrategy() : null));
    }

    /**
     * Wraps the wrapper's SQL with SQLUtil.getPagingSQL for the database type, current page and
     * size. The total is counted only when page.getTotal() is below 1, so a page with total 0 is
     * recounted on every call while a known total is reused. The count uses the wrapper's FROM
     * clause, in a query separate from the page query.
     */
    @Override
    public <T extends BaseEO> IPage<bp.jdbc.framework.util.Record> queryRecordPage(QueryWrapper<T> queryWrapper
            , IPage<bp.jdbc.framework.util.Record> page, boolean isTranslateField) throws DaoException {
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        String sql = SQLUtil.getPagingSQL(getDbType(), sqlAndParameter.getSql(), page.getCurrent(), page.getSize());

        if (page.getTotal() < 1) {
            page.setTotal(queryCount(queryWrapper));
        }

        return page.setRecords((List<bp.jdbc.framework.util.Record>) executeQuery(sql, sqlAndParameter.getSqlParameter()
                , new RecordListProcessor(isTranslateField ? this.getFieldConvertStrategy() : null)));
    }

    /**
     * The EO class comes from BeanReflectUtil.getSuperTClass on the page's runtime class, and an
     * unfiltered SqlQueryWrapper of that class is paged.
     */
    @Override
    public IPage<bp.jdbc.framework.util.Record> queryRecordPage(IPage<bp.jdbc.framework.util.Record> page, boolean isTranslateField) throws DaoException {
        return queryRecordPage(new SqlQueryWrapper(BeanReflectUtil.getSuperTClass(page.getClass())), page, isTranslateField);
    }

    /**
     * Same as the one-row Record query, with recordClass passed to the processor.
     */
    @Override
    public <T extends BaseEO> bp.jdbc.framework.util.Record queryRecordOne(QueryWrapper<T> queryWrapper, boolean isTranslateField, Class recordClass) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new RecordProcessor(isTranslateField ? this.getFieldConvertStrategy() : null, recordClass));
    }

    @Override
    public <T extends BaseEO> List<bp.jdbc.framework.util.Record> queryRecordList(QueryWrapper<T> queryWrapper, boolean isTranslateField, Class recordClass) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new RecordListProcessor(isTranslateField ? this.getFieldConvertStrategy() : null, recordClass));
    }

    /**
     * Same paging and counting as above, with recordClass passed to the list processor.
     */
    @Override
    public <T extends BaseEO> IPage<bp.jdbc.framework.util.Record> queryRecordPage(QueryWrapper<T> queryWrapper
            , IPage<bp.jdbc.framework.util.Record> page, boolean isTranslateField, Class recordClass) throws DaoException {
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        String sql = SQLUtil.getPagingSQL(getDbType(), sqlAndParameter.getSql(), page.getCurrent(), page.getSize());

        if (page.getTotal() < 1) {
            page.setTotal(queryCount(queryWrapper));
        }

        return page.setRecords((List<bp.jdbc.framework.util.Record>) executeQuery(sql, sqlAndParameter.getSqlParameter()
                , new RecordListProcessor(isTranslateField ? this.getFieldConvertStrategy() : null, recordClass)));
    }

    @Override
    public IPage<bp.jdbc.framework.util.Record> queryRecordPage(IPage<bp.jdbc.framework.util.Record> page, boolean isTranslateField, Class recordClass) throws DaoException {
        return queryRecordPage(new SqlQueryWrapper(BeanReflectUtil.getSuperTClass(page.getClass())), page, isTranslateField, recordClass);
    }

    /**
     * Maps every returned row to the wrapper's EO class through BeanListProcessor.
     */
    @Override
    public <T extends BaseEO> List<T> queryList(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return (List<T>) this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new BeanListProcessor(queryWrapper.getEOClass()));
    }

    /**
     * Uses a wrapper with no conditions, so the query returns every row of the class's table.
     */
    @Override
    public <T extends BaseEO> List<T> queryAll(Class<T> eoClazz) throws DaoException {
        return queryList(new SqlQueryWrapper<T>(eoClazz));
    }

    @Override
    public <T extends BaseEO> List<T> queryAll(QueryWrapper<T> queryWrapper) throws DaoException {
        return queryList(queryWrapper);
    }

    /**
     * Maps the result through BeanProcessor into the wrapper's EO class.
     */
    @Override
    public <T extends BaseEO> T queryOne(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return (T) this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter()
                , new BeanProcessor(queryWrapper.getEOClass()));
    }

    /**
     * Updates count as successful only when at least one row changed.
     */
    private boolean retUpdateBool(int effectRows) {
        return effectRows >= 1;
    }

    /**
     * Physical deletes count as successful for any non-negative count, so a delete that matched no
     * row still returns true. A logic delete of zero rows goes through retUpdateBool and returns
     * false.
     */
    private boolean retDeleteBool(int effectRows) {
        return effectRows >= 0;
    }

    /**
     * Deletes by the wrapper's WHERE. With logic delete it becomes UPDATE table SET logic = ?
     * WHERE (condition), with the delete value bound first and the wrapper's parameters after it.
     * Only the logic column is set, with no timestamp. Otherwise it is DELETE FROM table WHERE
     * (condition). Each runs through executeUpdate on its own manager.
     */
    @Override
    public <T extends BaseEO> boolean delete(UpdateWrapper<T> updateWrapper) throws DaoException {
        SQLUtil.Assert.notNull("updateWrapper", updateWrapper);

        Class<T> clazz = updateWrapper.getEOClass();
        BaseEOChecker.checkEOBdInfo(clazz);
        SqlAndParameter sqlAndParameter = updateWrapper.buildSqlWhere(this);

        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(clazz, EnableLogicDelete.class);
        if (isEnableLogicDelete(enableLogicDelete)) {
            LogicDeleteValueSetting logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
            Field logicField = BeanReflectUtil.getFieldByAnnotation(clazz, EnableLogicDelete.class);

            SqlParameter sqlParameter = new SqlParameter();
            sqlParameter.addParams(logicDeleteValueSetting.returnDeleteValue());

            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(EOUtil.getTableName(clazz)).append(" SET ").append(getFieldConvertStrategy().convertToTableField(logicField.getName()))
                    .append(" = ? WHERE (").append(sqlAndParameter.getSql()).append(")");

            sqlParameter.addParam(sqlAndParameter.getSqlParameter());
            return retUpdateBool(this.executeUpdate(sql.toString(), sqlParameter));
        } else {
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE FROM ").append(EOUtil.getTableName(clazz)).append(" WHERE (").append(sqlAndParameter.getSql()).append(")");
            return retDeleteBool(this.executeUpdate(sql.toString(), sqlAndParameter.getSqlParameter()));
        }
    }

    // ##############################################################
    // ############# Executs jdbc function / procedure ############ //
    // ##############################################################
    @Override
    public void executeCall(String sql, SqlParameter sqlParam) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        try {
            jdbcManager.executeCall(sql, sqlParam);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
    }

    @Override
    public void executeCall(String sql) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        try {
            jdbcManager.executeCall(sql);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
    }

    /**
     * Returns the statement for the caller to read. No release follows here, so the manager
     * obtained for the call is not released by this method and the statement stays tied to it.
     */
    @Override
    public CallableStatement executeCallReturn(String sql) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        return jdbcManager.executeCallReturn(sql);
    }

    @Override
    public CallableStatement executeCallReturn(String sql, SqlParameter sqlParam) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        return jdbcManager.executeCallReturn(sql, sqlParam);
    }

    /**
     * Reads the single value collected by OneResultProcessor and casts it to the caller's type V
     * without conversion.
     */
    @Override
    public <T extends BaseEO, V> V queryValue(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return (V) ((OneResultProcessor.Result) this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter(), new OneResultProcessor())).getValue();
    }

    /**
     * Maps the result through OneColumnProcessor into a list of values.
     */
    @Override
    public <T extends BaseEO, V> List<V> queryValueList(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        return (List<V>) this.executeQuery(sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter(), new OneColumnProcessor());
    }

    @Override
    public <T extends BaseEO> int queryCount(Class<T> eoClazz) throws DaoException {
        return queryCount(new SqlQueryWrapper(eoClazz));
    }

    /**
     * Counts with SELECT COUNT(*) placed before the wrapper's FROM clause, so the wrapper's select
     * list is not used. A blank result counts as 0.
     */
    @Override
    public <T extends BaseEO> int queryCount(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildFromSqlClause(this);
        OneResultProcessor.Result rst = this.executeQuery("SELECT COUNT(*) " + sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter(), new OneResultProcessor());
        return PubUtil.getValueIntegerBlankAsZero(rst.getValue());
    }

    /**
     * Delegates paging of raw SQL to the manager, passing the page object in and returning the
     * manager's result.
     */
    @Override
    public IPage executeQueryPage(String sql, AbstractPageResultSetProcessor rsp, IPage page) throws DaoException {
        IPage retObj = null;

        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeQueryPage(sql, rsp, page);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    @Override
    public IPage executeQueryPage(String sql, SqlParameter sqlParam, AbstractPageResultSetProcessor rsp, IPage page) throws DaoException {
        IPage retObj = null;
        JdbcManager jdbcManager = getJdbcManager();

        try {
            retObj = jdbcManager.executeQueryPage(sql, sqlParam, rsp, page);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return retObj;
    }

    /**
     * Returns the manager's count. The -1 below is not reached by a normal return, because the
     * catch always throws.
     */
    @Override
    public int executeQueryCount(String sql) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        try {
            return jdbcManager.executeQueryCount(sql);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return -1;
    }

    @Override
    public int executeQueryCount(String sql, SqlParameter sqlParameter) throws DaoException {
        JdbcManager jdbcManager = getJdbcManager();

        try {
            return jdbcManager.executeQueryCount(sql, sqlParameter);
        } catch (SQLException e) {
            throwDAOException(e);
        } finally {
            // release
            release(jdbcManager);
        }
        return -1;
    }

    /**
     * Frees the manager only outside share mode; a null manager is ignored.
     */
    public void release(JdbcManager jdbcManager) {
        if (!this.isShareableJdbcManager && jdbcManager != null) jdbcManager.release();
    }

    /**
     * Skipped in share mode, and also when no transaction was created, for example when
     * createTransaction itself threw.
     */
    private void rollback(JdbcTransaction transaction) throws DaoException {
        if (!this.isShareableJdbcManager && transaction != null)
            transaction.rollback();
    }

    /**
     * Skipped in share mode, so writes made there are left uncommitted by this class.
     */
    private void commit(JdbcTransaction transaction) throws DaoException {
        if (!this.isShareableJdbcManager && transaction != null)
            transaction.commit();
    }

    /**
     * Same paging and counting logic as queryRecordPage, mapping rows to the wrapper's EO class.
     */
    @Override
    public <T extends BaseEO> IPage<T> queryPage(QueryWrapper<T> queryWrapper, IPage<T> page) throws DaoException {
        SqlAndParameter sqlAndParameter = queryWrapper.buildSql(this);
        String sql = SQLUtil.getPagingSQL(getDbType(), sqlAndParameter.getSql(), page.getCurrent(), page.getSize());

        if (page.getTotal() < 1) {
            page.setTotal(queryCount(queryWrapper));
        }

        return page.setRecords(
                (List<T>) this.executeQuery(sql, sqlAndParameter.getSqlParameter(), new BeanListProcessor(queryWrapper.getEOClass())));
    }

    @Override
    public <T extends BaseEO> IPage<T> queryPage(IPage<T> page) throws DaoException {
        return queryPage(new SqlQueryWrapper(BeanReflectUtil.getSuperTClass(page.getClass())), page);
    }

    /**
     * Loads one EO by key. With logic delete, the condition becomes id = ? AND logic = ? with
     * params [id, initial value], so a row marked deleted is not returned. Otherwise only the key
     * is matched.
     */
    @Override
    public <T extends BaseEO> T queryOneById(Class<T> eoClazz, Serializable id) throws DaoException {
        BaseEOChecker.checkIdsNotBlank(eoClazz, id);
        BaseEOChecker.checkEOBdInfo(eoClazz);

        EnableLogicDelete enableLogicDelete = BeanReflectUtil.getFieldAnnotation(eoClazz, EnableLogicDelete.class);

        SqlParameter sqlParam = new SqlParameter();
        String pkField = EOUtil.getTableIdFieldName(eoClazz, this.getFieldConvertStrategy());

        String sqlWhere = pkField + " = ?";
        sqlParam.addParam(id);
        if (isEnableLogicDelete(enableLogicDelete)) {
            LogicDeleteValueSetting logicDeleteValueSetting = BeanReflectUtil.createObject(enableLogicDelete.setting());
            Field logicField = BeanReflectUtil.getFieldByAnnotation(eoClazz, EnableLogicDelete.class);
            sqlWhere += (" AND " + getFieldConvertStrategy().convertToTableField(logicField.getName()) + " = ?");
            sqlParam.addParam(logicDeleteValueSetting.returnInitValue());
        }

        return queryOne(new SqlQueryWrapper<>(eoClazz).where(sqlWhere, sqlParam));
    }

    /**
     * Selects the id column over the wrapper's FROM clause and returns one value per row.
     */
    @Override
    public <T extends BaseEO> List<Serializable> queryIds(QueryWrapper<T> queryWrapper) throws DaoException {
        SQLUtil.Assert.notNull("queryWrapper", queryWrapper);
        SqlAndParameter sqlAndParameter = queryWrapper.buildFromSqlClause(this);
        return (List<Serializable>) this.executeQuery("SELECT " + EOUtil.getTableIdFieldName(queryWrapper.getEOClass(), this.getFieldConvertStrategy()) + " "
                        + sqlAndParameter.getSql(), sqlAndParameter.getSqlParameter(), new OneColumnProcessor());
    }

    /**
     * Returns the first id of that query, or null when no row matches. All ids are fetched even
     * though only one is used.
     */
    @Override
    public <T extends BaseEO> Serializable queryId(QueryWrapper<T> queryWrapper) throws DaoException {
        List<Serializable> ids = queryIds(queryWrapper);
        if (!ids.isEmpty()) {
            return ids.get(0);
        }
        return null;
    }


    /**
     * Chooses a result-set processor from the declared return type, tested in this order: basic
     * array, basic type, List by its element type, Record, ValueObject, HasValue. Any other type
     * throws DaoException.
     */
    public <T> AbstractResultSetProcessor<?> getResultSetProcessor(Class returnType, Class genericReturnType) throws DaoException {
        if (PubUtil.isBasicArrayType(returnType)) {
            final Class arrayComponentType = returnType.getComponentType();
            return new OneColumnProcessor() {
                @Override
                public Object afterHandleResultSet(List result) {
                    // An empty result gives a zero-length array of the component type, never null.
                    // Each element is converted with PubUtil.cast.
                    if (result.isEmpty()) return Array.newInstance(arrayComponentType, 0);
                    T[] arrays = (T[]) Array.newInstance(arrayComponentType, result.size());
                    for (int i = 0; i < result.size(); i++) {
                        arrays[i] = (T) PubUtil.cast(result.get(i), arrayComponentType);
                    }
                    return arrays;
                }
            };
        }

        if (PubUtil.isBasicType(returnType)) {
            return new OneResultProcessor() {
                @Override
                public Object afterHandleResultSet(OneResultProcessor.Result result) {
                    // No value yields null; otherwise the value is converted to the declared basic
                    // type with PubUtil.cast.
                    if (!result.hasValue()) return null;
                    return PubUtil.cast(result.getValue(), returnType);
                }
            };
        }

        if (List.class.isAssignableFrom(returnType)) {
            // Without an element type, rows stay Object arrays unless the first row has one
            // column; then every row is flattened to its single value. Rows [[1],[2]] become [1,
            // 2], while [[1, x]] stays as arrays.
            if (genericReturnType == null) return new ArrayListProcessor() {
                @Override
                public Object afterHandleResultSet(List result) {
                    if (result.isEmpty()) return result;
                    Object[] o = (Object[]) result.get(0);
                    // 单列结果展开为值列表
                    if (o.length == 1) {
                        List oneColList = new ArrayList();
                        for (Object object : result) {
                            oneColList.add(((Object[]) object)[0]);
                        }
                        return oneColList;
                    }

                    return result;
                }
            };

            // For basic element types, each column value is converted. An empty result returns the
            // shared immutable Collections.EMPTY_LIST.
            if (PubUtil.isBasicType(genericReturnType)) return new OneColumnProcessor() {
                @Override
                public Object afterHandleResultSet(List result) {
                    if (result.isEmpty()) return Collections.EMPTY_LIST;

                    List list = new ArrayList();
                    for (int i = 0; i < result.size(); i++) {
                        list.add(PubUtil.cast(result.get(i), genericReturnType));
                    }
                    return list;
                }
            };

            // Record element types map rows to that Record class; any other element type is
            // treated as a bean.
            if (bp.jdbc.framework.util.Record.class.isAssignableFrom(genericReturnType)) return new RecordListProcessor(genericReturnType);
            return new BeanListProcessor(genericReturnType);
        }

        // For single-object returns, Record and ValueObject types map one row, and HasValue wraps
        // the one-value result.
        if (bp.jdbc.framework.util.Record.class.isAssignableFrom(returnType)) return new RecordProcessor(returnType);
        if (ValueObject.class.isAssignableFrom(returnType)) return new BeanProcessor(returnType);
        if (HasValue.class.isAssignableFrom(returnType)) return new OneResultProcessor() {
            @Override
            public Object afterHandleResultSet(OneResultProcessor.Result result) {
                return new HasValue(result);
            }
        };

        throw new DaoException("不支持的返回类型：" + returnType);
    }

    /**
     * Picks a processor from the declared types, then runs the SQL. An unsupported type throws
     * before any manager is taken.
     */
    @Override
    public <T> T executeQuery(String sql, Class returnType, Class genericReturnType) throws DaoException {
        return executeQuery(sql, getResultSetProcessor(returnType, genericReturnType));
    }

    @Override
    public <T> T executeQuery(String sql, SqlParameter sqlParam, Class returnType, Class genericReturnType) throws DaoException {
        return executeQuery(sql, sqlParam, getResultSetProcessor(returnType, genericReturnType));
    }

    @Override
    public <T> T executeQuery(String sql, Class returnType) throws DaoException {
        // A null element type sends List returns to the raw-row processor.
        return executeQuery(sql, returnType, null);
    }

    @Override
    public <T> T executeQuery(String sql, SqlParameter sqlParam, Class returnType) throws DaoException {
        return executeQuery(sql, sqlParam, returnType, null);
    }

    /**
     * 解析BPDate以及BPBoolean注解
     */
    private <T extends BaseEO> void resolvePropertyAnnotations(T eo) {
        // Date annotations are resolved before boolean ones. Insert, save and id-based update
        // paths call this for each EO before its values are read.
        resolveBPDatePropertyAnnotation(eo);
        resolveBPBooleanPropertyAnnotation(eo);
    }

    private <T extends BaseEO> void resolveBPDatePropertyAnnotation(T eo) {
        // Each BPDateProperty field's current BPDateObject receives the annotation's format and
        // value type. A null field value makes the call throw, and an access failure is rethrown
        // as RuntimeException.
        List<Field> bpDateFields = BeanReflectUtil.getFieldsByAnnotation(eo.getClass(), BPDateProperty.class);
        for (Field bpDateField : bpDateFields) {
            BPDateProperty annotation = bpDateField.getAnnotation(BPDateProperty.class);

            try {
                BPDateObject bpDateObject = (BPDateObject) bpDateField.get(eo);
                bpDateObject.setDateProperty(annotation.dateFormat(), annotation.valueType());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private <T extends BaseEO> void resolveBPBooleanPropertyAnnotation(T eo) {
        // Same for BPBooleanProperty: the BPBoolean held in each field gets the annotation's true
        // and false values, and a null field value makes the call throw.
        List<Field> fields = BeanReflectUtil.getFieldsByAnnotation(eo.getClass(), BPBooleanProperty.class);
        for (Field field : fields) {
            BPBooleanProperty annotation = field.getAnnotation(BPBooleanProperty.class);

            try {
                BPBoolean obj = (BPBoolean) field.get(eo);
                obj.setBooleanProperty(annotation.trueValue(), annotation.falseValue());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
