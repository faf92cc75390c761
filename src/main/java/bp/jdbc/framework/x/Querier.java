/*
 * Builds a SELECT from chained settings, or takes a raw statement, and runs it through a BaseDao
 * with a choice of result processors. Instances come only from use(), which creates the BaseDao;
 * from(), bean(), select(), where(), conditions(), params(), groupBy() and orderBy() store values
 * in fields. result() creates a QuerierResult whose field initializers build the count and main
 * statements from those fields, so every setting must be in place first. page() stores a Page
 * whose navigation moves the index and calls result() again, rebuilding a paged statement.
 */
package bp.jdbc.framework.x;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.EOUtil;
import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.SqlAndParameter;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.processor.AbstractResultSetProcessor;
import bp.jdbc.framework.processor.BeanListProcessor;
import bp.jdbc.framework.processor.BeanProcessor;
import bp.jdbc.framework.processor.HasDataProcessor;
import bp.jdbc.framework.processor.MapProcessor;
import bp.jdbc.framework.processor.OneResultProcessor;
import bp.jdbc.framework.processor.RecordListProcessor;
import bp.jdbc.framework.processor.RecordMapProcessor;
import bp.jdbc.framework.processor.RecordProcessor;
import bp.jdbc.framework.util.Record;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.PubUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 使用此大SQL，最终还是以 where 组合
 */
public class Querier implements ISql, ISelect {

    // 基础数据
    private BaseDao baseDao;

    // SQL 链
    private Select select;
    private String table;
    private Class<?> beanClass;
    /**
     * Mutually exclusive with queryConditions; buildSqlNoPage throws SqlBuildException when both
     * are set.
     */
    private String sqlWhere;
    private QueryCondition[] queryConditions;
    /**
     * Null until params() is called; while it is null, statements run through the executeQuery
     * overloads without parameters.
     */
    private SqlParameter sqlParameter;

    private String orderSql;
    private String groupSql;

    /**
     * Set by sql(); once it is non-null, buildSqlNoPage uses its text verbatim and ignores table,
     * bean, select, where, conditions, groupBy and orderBy.
     */
    private Sql sql;
    /**
     * Once page() has set this, every later result() is paged, including results made by calling
     * result() directly.
     */
    private Page page;

    /**
     * Only the use() factories create instances, so baseDao is always set.
     */
    private Querier() {
    }

    public BaseDao dao() {
        return baseDao;
    }

    public static Querier use(String dsName) {
        Querier self = new Querier();
        self.baseDao = new BaseDao(dsName);
        return self;
    }

    public static Querier use(String dsName,String dsStoreName) {
        Querier self = new Querier();
        self.baseDao = new BaseDao(dsName, dsStoreName);
        return self;
    }

    /**
     * The returned Sql only forwards to this Querier; QBuilder reads its text back as
     * Querier.this.sql.sql.
     */
    public Sql sql(String sql) {
        this.sql = new Sql(sql);
        return this.sql;
    }

    public Select select(String selectSql) {
        select = new Select(selectSql);
        return select;
    }

    @Override
    public Querier from(String table) {
        this.table = table;
        return this;
    }

    @Override
    public Querier bean(Class<?> beanClass) {
        this.beanClass = beanClass;
        return this;
    }

    public Querier where(String sqlWhere) {
        this.sqlWhere = sqlWhere;
        return this;
    }

    public Querier conditions(QueryCondition... queryConditions) {
        this.queryConditions = queryConditions;
        return this;
    }

    @Override
    public Querier params(Object... param) {
        // Each call replaces the earlier list. A SqlParameter argument is flattened into it, so
        // params(1, p, "a"), with p holding two values, yields four values in that order.
        sqlParameter = new SqlParameter();
        for (Object o : param) {
            if (o instanceof SqlParameter) {
                sqlParameter.addAll((SqlParameter) o);
            } else {
                sqlParameter.addParam(o);
            }
        }
        return this;
    }

    public Querier orderBy(String orderSql) {
        this.orderSql = orderSql;
        return this;
    }

    public Querier groupBy(String groupSql) {
        this.groupSql = groupSql;
        return this;
    }

    @Override
    public QuerierResult result() {
        // 会在sql构造好之后再组装分页或者count语句
        return new QuerierResult();
    }

    /**
     * Holds the column text that QBuilder reads; from() and bean() write through to the outer
     * Querier.
     */
    public class Select implements ISelect {
        private String selectSql;

        public Select(String selectSql) {
            this.selectSql = selectSql;
        }

        @Override
        public Querier from(String table) {
            return Querier.this.from(table);
        }

        @Override
        public Querier bean(Class<?> beanClass) {
            return Querier.this.bean(beanClass);
        }
    }

    /**
     * Wraps raw SQL text; every method forwards to the outer Querier, so params and paging still
     * apply to it.
     */
    public class Sql implements ISql {
        private String sql;

        public Sql(String sql) {
            this.sql = sql;
        }

        @Override
        public Page page(int pageSize) {
            return Querier.this.page(pageSize);
        }

        @Override
        public Querier params(Object... param) {
            return Querier.this.params(param);
        }

        @Override
        public QuerierResult result() {
            return Querier.this.result();
        }

        @Override
        public Querier bean(Class<?> beanClass) {
            return Querier.this.bean(beanClass);
        }
    }

    @Override
    public Page page(int pageSize) {
        // The Page constructor already runs a count query; this field is assigned only after that
        // constructor returns.
        return page = new Page(pageSize);
    }

    public class Page implements IPage {
        private int pageSize;
        private int pageIndex;
        private int pageCount;

        /**
         * Starts on page 1 and fills pageCount with a live count query, so creating a Page goes to
         * the database.
         */
        public Page(int pageSize) {
            this.pageSize = pageSize;
            this.pageIndex = 1;
            this.pageCount = count();
        }

        @Override
        public int countCache() {
            // Returns the pageCount from construction or from the last count() call, without
            // querying.
            return pageCount;
        }

        @Override
        public int count() {
            int rowCount = Querier.this.result().count();
            // Ceiling division: 25 rows with pageSize 10 give 25 % 10 = 5, so 2 + 1 = 3 pages; 20
            // rows give 2 and 0 rows give 0. A pageSize of 0 throws ArithmeticException.
            return pageCount = rowCount % pageSize == 0 ? rowCount / pageSize : rowCount / pageSize + 1;
        }

        @Override
        public QuerierResult first() {
            pageIndex = 1;
            return Querier.this.result();
        }

        @Override
        public QuerierResult next() {
            // Clamped to pageCount; when pageCount is 0, this sets pageIndex to 0.
            pageIndex++;
            if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }
            return Querier.this.result();
        }

        @Override
        public QuerierResult previous() {
            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
            return Querier.this.result();
        }

        @Override
        public QuerierResult last() {
            // When pageCount is 0, this also sets pageIndex to 0.
            pageIndex = pageCount;
            return Querier.this.result();
        }

        @Override
        public QuerierResult go(int pageIndex) {
            // Only the lower bound is checked; an index past pageCount is passed on to the paging
            // SQL unchanged.
            if (pageIndex < 1) {
                throw new QuerierException("页码 pageIndex 必须大于0！");
            }
            this.pageIndex = pageIndex;
            return Querier.this.result();
        }
    }

    public class QuerierResult implements IResultProcessor {
        // The values count() and process() bind. Each build starts from a copy of the params()
        // values and adds the condition values to it, so the Querier's own list never grows.
        private SqlParameter sqlParameter;

        private QBuilder qBuilder = new QBuilder();
        /**
         * Field initializers run in order, so when countSql is built the sql field below is still
         * null and buildCountSql wraps a fresh buildSqlNoPage(), never the paged text.
         * buildSqlNoPage therefore runs twice per QuerierResult, and each run resets sqlParameter
         * from the params() copy.
         */
        private String countSql = qBuilder.buildCountSql();
        private String sql = qBuilder.buildSql();

        @Override
        public int count() throws QuerierException {
            try {
                if (sqlParameter != null) {
                    // The overload is chosen by whether any values exist, and PubUtil converts the
                    // count query's single value to an int.
                    return PubUtil.getValueIntegerBlankAsZero(((OneResultProcessor.Result) baseDao.executeQuery(countSql, sqlParameter, new OneResultProcessor())).getValue());
                }
                return PubUtil.getValueIntegerBlankAsZero(((OneResultProcessor.Result) baseDao.executeQuery(countSql, new OneResultProcessor())).getValue());
            } catch (DaoException e) {
                // The count statement goes into the message so the failing SQL can be seen.
                throw new QuerierException(countSql, e);
            }
        }

        @Override
        public <T> List<T> toList() throws QuerierException {
            // BeanListProcessor needs the target class, which only bean() supplies.
            if (beanClass == null) {
                throw new QuerierException("必须使用 bean()");
            }
            return (List<T>) process(new BeanListProcessor(beanClass));
        }

        @Override
        public <T> T[] toArray() throws QuerierException {
            // toList() throws first when beanClass is null, so createArray always gets a class;
            // the zero-length array only fixes the runtime element type.
            return (T[]) toList().toArray(BeanReflectUtil.createArray(beanClass, 0));
        }

        @Override
        public <T> T toFirst() throws QuerierException {
            if (beanClass == null) {
                throw new QuerierException("必须使用 bean()");
            }
            return (T) process(new BeanProcessor(beanClass));
        }

        @Override
        public List<Record> toRecordList(BeanFieldConvertStrategy fieldConvertStrategy) throws QuerierException {
            return (List<Record>) process(new RecordListProcessor(fieldConvertStrategy));
        }

        @Override
        public Record toRecord(BeanFieldConvertStrategy fieldConvertStrategy) throws QuerierException {
            return (Record) process(new RecordProcessor(fieldConvertStrategy));
        }

        @Override
        public List<Record> toRecordList(BeanFieldConvertStrategy fieldConvertStrategy,Class recordClass) throws QuerierException {
            return (List<Record>) process(new RecordListProcessor(fieldConvertStrategy, recordClass));
        }

        @Override
        public Record toRecord(BeanFieldConvertStrategy fieldConvertStrategy,Class recordClass) throws QuerierException {
            return (Record) process(new RecordProcessor(fieldConvertStrategy,recordClass));
        }

        @Override
        public Map toMap(String keyField, String valueField) throws QuerierException {
            return (Map) process(new MapProcessor(keyField, valueField));
        }

        @Override
        public Map toMap(String keyField, String[] fields) throws QuerierException {
            return (Map) process(new MapProcessor(keyField, fields));
        }

        @Override
        public Map toRecordMap(String keyField, BeanFieldConvertStrategy beanFieldConvertStrategy) throws QuerierException {
            return (Map) process(new RecordMapProcessor(keyField,beanFieldConvertStrategy));
        }

        @Override
        public boolean hasData() throws QuerierException {
            return (boolean) process(new HasDataProcessor());
        }

        @Override
        public <T> T process(AbstractResultSetProcessor resultSetProcessor) throws QuerierException {
            try {
                // Every to...() method ends here, running the statement built at construction with
                // the given processor.
                if (sqlParameter != null) {
                    return baseDao.executeQuery(sql, sqlParameter, resultSetProcessor);
                }
                return baseDao.executeQuery(sql, resultSetProcessor);
            } catch (DaoException e) {
                // Wraps DaoException with the statement in the message; other exceptions pass
                // through unchanged.
                throw new QuerierException(sql, e);
            }
        }

        /**
         * Writes the enclosing QuerierResult's sqlParameter as a side effect while building, so
         * the parameter list matches the text it returns.
         */
        class QBuilder {
            public String buildSqlNoPage() {
                StringBuffer sql = new StringBuffer();
                sqlParameter = Querier.this.sqlParameter == null ? null : SqlParameter.create(Querier.this.sqlParameter);
                // Raw mode performs none of the checks below and appends no clauses.
                if (Querier.this.sql == null) { // 未使用SQL尾组合模式
                    if (sqlWhere != null && queryConditions != null) {
                        throw new SqlBuildException("where() 和 conditions() 不能一起使用！");
                    }
                    // One of from() or bean() must supply the table; when both are set, the table
                    // from from() is used.
                    if (table == null && beanClass == null) {
                        throw new SqlBuildException("from() 和 eo() 必须调用一个！");
                    }
                    if (select != null && select.selectSql != null) {
                        sql.append("SELECT ").append(select.selectSql);
                    } else {
                        sql.append("SELECT *");
                    }
                    if (table != null) {
                        sql.append(" FROM ").append(table);
                    } else if (beanClass != null) {
                        // The cast assumes bean() was given a BaseEO subclass; EOUtil derives the
                        // table name from it.
                        sql.append(" FROM ").append(EOUtil.getTableName((Class<? extends bp.jdbc.framework.entityobject.BaseEO>) beanClass));
                    }
                    // Holds the WHERE text that SqlQueryWrapper receives below, taken either from
                    // where() or from the text generated for the conditions.
                    String where = sqlWhere;
                    if (sqlWhere != null) {
                        sql.append(" WHERE ").append(sqlWhere);
                    } else if (queryConditions != null) {
                        try {
                            SqlAndParameter sqlWhereByQueryConditions = SQLUtil.getSQLWhereByQueryConditions(Arrays.asList(queryConditions));
                            where = sqlWhereByQueryConditions.getSql();
                            sql.append(" WHERE ").append(where);
                            // Condition values are appended after any params() values.
                            if (sqlWhereByQueryConditions.hasParamValue()) {
                                if (sqlParameter == null) {
                                    sqlParameter = sqlWhereByQueryConditions.getSqlParameter();
                                } else {
                                    sqlParameter.addAll(sqlWhereByQueryConditions.getSqlParameter());
                                }
                            }
                        } catch (DaoException e) {
                            // A checked DaoException cannot leave this method, so it is wrapped
                            // unchecked and surfaces from result().
                            throw new RuntimeException(e);
                        }
                    }
                    // 使用EO
                    if (sqlParameter != null) {
                        // With a bean and parameters, the text built so far is dropped and
                        // replaced by SqlQueryWrapper's output over the same where text, which
                        // also supplies the parameter list. GROUP BY and ORDER BY below are
                        // appended to it.
                        if (beanClass != null) { // 有使用EO
                            try {
                                // 有BO，使用SqlQueryWrapper拼装sql
                                SqlQueryWrapper sqlQueryWrapper = new SqlQueryWrapper(beanClass);
                                // Passes the select() column text, or null when none was given,
                                // together with the where text and the current values.
                                sqlQueryWrapper.select(select != null && select.selectSql != null ? select.selectSql : null)
                                        .where(where, sqlParameter);
                                SqlAndParameter sqlAndParameter = sqlQueryWrapper.buildSql(baseDao);
                                sqlParameter = sqlAndParameter.getSqlParameter();
                                sql.setLength(0);
                                sql.append(sqlAndParameter.getSql());
                            } catch (DaoException e) {
                                throw new SqlBuildException(e);
                            }
                        }
                    }
                    // GROUP BY is appended before ORDER BY, the order SQL requires.
                    if (groupSql != null) {
                        sql.append(" GROUP BY ").append(groupSql);
                    }
                    if (orderSql != null) {
                        sql.append(" ORDER BY ").append(orderSql);
                    }
                } else { // 使用SQL尾组合模式
                    // Appended verbatim; from params(), only the copied values are bound.
                    sql.append(Querier.this.sql.sql);
                }
                return sql.toString();
            }

            public String buildSql() {
                String sqlNoPage = buildSqlNoPage();
                // Paging wraps the unpaged text through SQLUtil for the BaseDao's database type,
                // using the Page's index and size as they stand at build time.
                if (page != null) {
                    try {
                        return SQLUtil.getPagingSQL(baseDao.getDbType(), sqlNoPage, Querier.this.page.pageIndex, Querier.this.page.pageSize);
                    } catch (DaoException e) {
                        throw new SqlBuildException(e);
                    }
                } else {
                    return sqlNoPage;
                }
            }

            public String buildCountSql() {
                if (Querier.QuerierResult.this.sql != null) {
                    // The inner statement is wrapped as a derived table aliased X, since several
                    // databases require a derived table to be named; count() reads the single
                    // COUNT(*) value.
                    return "SELECT COUNT(*) FROM (" + Querier.QuerierResult.this.sql + ") X";
                } else {
                    return "SELECT COUNT(*) FROM (" + buildSqlNoPage() + ") X";
                }
            }
        }
    }
}
