/*
 * Builds one Record from the first row of a JDBC ResultSet, keyed by names derived from the column
 * labels. handleResultSet creates a new instance of the configured record class and moves the
 * cursor once. For each column it maps the label to a key through an optional strategy and caches
 * that mapping for the call. String-typed columns pass through
 * PubUtil.getValueStringBlankAsStrNull, and other columns are stored as getObject returns them.
 * Any failure is rethrown as SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy.DataSourceBFCS;
import bp.jdbc.framework.util.Record;
import bp.pub.util.PubUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 将结果集的首行数据封装为Record
 */
public class RecordProcessor extends AbstractResultSetProcessor<Record> {

    /**
     * Optional. When null, column labels are used unchanged as keys. A DataSourceBFCS instance
     * only acts as a switch that hands conversion to the strategy passed into handleResultSet.
     */
    private BeanFieldConvertStrategy beanFieldConvertStrategy;
    /**
     * Instantiated reflectively on each call through its no-argument constructor and then cast to
     * Record. It must therefore be a Record type with an accessible no-argument constructor;
     * otherwise the failure surfaces as SQLException.
     */
    private Class recordClass;

    public RecordProcessor() {
        this(Record.class);
    }

    /**
     * The strategy is not checked for null. A null strategy makes handleResultSet fall back to raw
     * column labels.
     */
    public RecordProcessor(BeanFieldConvertStrategy beanFieldConvertStrategy) {
        this.beanFieldConvertStrategy = beanFieldConvertStrategy;
        this.recordClass = Record.class;
    }

    /**
     *
     * @param recordClass Record return type, must not be null
     */
    public RecordProcessor(Class recordClass) {
        if (recordClass == null) {
            throw new NullPointerException("recordClass is null!");
        }
        this.recordClass = recordClass;
    }

    /**
     *
     * @param beanFieldConvertStrategy      ColumnName convert to FieldName
     * @param recordClass                   Record return type, must not be null
     */
    public RecordProcessor(BeanFieldConvertStrategy beanFieldConvertStrategy, Class recordClass) {
        if (recordClass == null) {
            throw new NullPointerException("recordClass is null!");
        }
        this.beanFieldConvertStrategy = beanFieldConvertStrategy;
        this.recordClass = recordClass;
    }

    @Override
    public Record handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int cols = meta.getColumnCount();
        Map<String, String> fieldCache = new HashMap<>();
        try {
            // A new instance is made on each call, so an empty result set yields an empty record
            // rather than null.
            Record attrValueMap = (Record) recordClass.getDeclaredConstructor().newInstance();
            // The cursor moves only once, so every row after the first is ignored.
            if (rs.next()) {
                for (int i = 0; i < cols; ++i) {
                    // JDBC column indexes start at 1, hence i + 1 in this 0-based loop.
                    String columnLabel = meta.getColumnLabel(i + 1);
                    Object ov = rs.getObject(columnLabel);
                    String colClassName = meta.getColumnClassName(i + 1);
                    String fieldName;
                    // The cache lives only for this call. If a label repeats, the second column
                    // reuses the cached key, and its put overwrites the value stored for the
                    // first.
                    if (fieldCache.containsKey(columnLabel)) {
                        fieldName = fieldCache.get(columnLabel);
                    } else {
                        if (beanFieldConvertStrategy != null) {
                            if (beanFieldConvertStrategy instanceof DataSourceBFCS) {
                                fieldName = fieldConvertStrategy.convertToBeanField(columnLabel);
                            } else {
                                fieldName = beanFieldConvertStrategy.convertToBeanField(columnLabel);
                            }
                        } else {
                            fieldName = columnLabel;
                        }
                        fieldCache.put(columnLabel, fieldName);
                    }

                    if ("java.lang.String".equals(colClassName)) {
                        attrValueMap.put(fieldName, PubUtil.getValueStringBlankAsStrNull(ov));
                    } else {
                        attrValueMap.put(fieldName, ov);
                    }
                }
            }
            return attrValueMap;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

}
