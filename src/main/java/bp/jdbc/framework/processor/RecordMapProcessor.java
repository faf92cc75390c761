/*
 * Builds an insertion-ordered map from the rows of a result set. Each row becomes a Record, stored
 * under that row's key-column value. Column labels and keyField go through the same conversion:
 * unchanged with no strategy, the given BeanFieldConvertStrategy otherwise, or the call's
 * FieldConvertStrategy when the strategy is a DataSourceBFCS. Doing it the same way lets the
 * converted key be found among the record's entries. Row values follow the same String-null rule
 * as the list form, and failures surface as SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy.DataSourceBFCS;
import bp.jdbc.framework.util.Record;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 将结果集转为Record的Map实现,Key为指定字段的值
 * 
 */
public class RecordMapProcessor extends AbstractResultSetProcessor<Map<Object, Record>>
{
	/**
	 * 转化Record，对字段名称的转化
	 */
	private BeanFieldConvertStrategy beanFieldConvertStrategy;
	/**
	 * 数据库中要装成Map的Key字段名称
	 */
	private String keyField;

	/**
	 * 默认构造函数.
	 */
	public RecordMapProcessor(String keyField)
	{
		this.keyField = keyField;
	}

	/**
	 * 
	 * @param keyField 指定作为Map中Key的字段名称
	 * @param beanFieldConvertStrategy Record字段的转化
	 */
	public RecordMapProcessor(String keyField, BeanFieldConvertStrategy beanFieldConvertStrategy)
	{
		this.beanFieldConvertStrategy = beanFieldConvertStrategy;
		this.keyField = keyField;
	}

	/**
	 * 处理多行ResultSet;将每行结果包装成Record的Map
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<Object, Record> handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy)
			throws SQLException
	{
		Map<Object, Record> recordMap = new LinkedHashMap<Object, Record>();
		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		String beanKeyField;
		// The key name is converted once, before the loop, by the same rule later applied to each
		// column label.
		if (beanFieldConvertStrategy != null)
		{
			if (beanFieldConvertStrategy instanceof DataSourceBFCS)
			{
				beanKeyField = fieldConvertStrategy.convertToBeanField(keyField);
			} else
			{
				beanKeyField = beanFieldConvertStrategy.convertToBeanField(keyField);
			}
		} else
		{
			beanKeyField = keyField;
		}
		Map<String, String> fieldCache = new HashMap<String, String>();
		try
		{
			while (rs.next())
			{
				// Unlike the list form, this class takes no record class, so each row is a plain
				// Record.
				Record attrValueMap = new Record();
				for (int i = 0; i < cols; i++)
				{
					String columnLabel = meta.getColumnLabel(i + 1);
					Object oValue = rs.getObject(columnLabel);
					String colClassName = meta.getColumnClassName(i + 1);
					String fieldName;
					if (fieldCache.containsKey(columnLabel))
					{
						fieldName = fieldCache.get(columnLabel);
					} else
					{
						if (beanFieldConvertStrategy != null)
						{
							if (beanFieldConvertStrategy instanceof DataSourceBFCS)
							{
								fieldName = fieldConvertStrategy.convertToBeanField(columnLabel);
							} else
							{
								fieldName = beanFieldConvertStrategy.convertToBeanField(columnLabel);
							}
						} else
						{
							fieldName = columnLabel;
						}
						// Labels are cached for this call only, so each one is converted once, not
						// once per row.
						fieldCache.put(columnLabel, fieldName);
					}
					// 字符串类型的列，null值以空串存放
					if ("java.lang.String".equals(colClassName))
					{
						// A NULL in a String-typed column becomes "", so when the key column is
						// such a column, rows with a NULL key share the key "".
						attrValueMap.put(fieldName, (oValue == null ? "" : oValue));
					} else
					{
						attrValueMap.put(fieldName, oValue);
					}
				}
				// A repeated key replaces the earlier record but keeps its first position. For
				// example, key values A, B, A give two entries, with A holding the third row.
				recordMap.put(attrValueMap.get(beanKeyField), attrValueMap);
			}
		} catch (Exception e)
		{
			// Any exception, SQLException included, is wrapped as the cause.
			throw new SQLException(e);
		}
		return recordMap;
	}
}
