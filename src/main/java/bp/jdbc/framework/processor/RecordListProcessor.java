/*
 * Turns every row of a result set into a Record, by default of class Record, and returns the
 * records in row order. A column's key is the label itself, the label converted by the given
 * BeanFieldConvertStrategy, or, when that strategy is a DataSourceBFCS, the label converted by the
 * FieldConvertStrategy passed to each call. Keys are memoized per call, and a NULL in a
 * String-typed column is stored as an empty string. Any failure is rethrown as an SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy.DataSourceBFCS;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;
import bp.jdbc.framework.util.Record;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将结果集转为Record的List实现
 * 
 */
public class RecordListProcessor extends AbstractPageResultSetProcessor<List<Record>>
{
	/**
	 * 转化Record，对对象名称的转化
	 */
	private BeanFieldConvertStrategy beanFieldConvertStrategy;

	/**
	 * 转化的recordClass
	 */
	private Class recordClass;

	/**
	 * 默认构造函数.
	 */
	public RecordListProcessor()
	{
		// Delegates, so the default class is Record itself.
		this(Record.class);
	}

	/**
	 * 次构造函数也一般仅供内部使用
	 * 
	 * @param recordClass
	 */
	public RecordListProcessor(Class recordClass)
	{
		// The class is checked at construction because it is instantiated once per row.
		if (recordClass == null)
		{
			throw new NullPointerException("recordClass is null!");
		}
		this.recordClass = recordClass;
	}

	/**
	 * 
	 * @param beanFieldConvertStrategy Record字段的转化
	 */
	public RecordListProcessor(BeanFieldConvertStrategy beanFieldConvertStrategy)
	{
		// A null strategy is allowed and leaves each column label unconverted.
		this.beanFieldConvertStrategy = beanFieldConvertStrategy;
		this.recordClass = Record.class;
	}

	/**
	 * 次构造函数也一般仅供内部使用
	 * 
	 * @param beanFieldConvertStrategy
	 * @param recordClass
	 */
	public RecordListProcessor(BeanFieldConvertStrategy beanFieldConvertStrategy, Class recordClass)
	{
		if (recordClass == null)
		{
			throw new NullPointerException("recordClass is null!");
		}
		this.recordClass = recordClass;
		this.beanFieldConvertStrategy = beanFieldConvertStrategy;
	}

	/**
	 * 处理多行ResultSet;将每行结果包装成Record的List
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Record> handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		List<Record> list = new ArrayList<Record>();
		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		// The cache lives only for this call, so each label is converted once per call rather than
		// once per row.
		Map<String, String> fieldCache = new HashMap<String, String>();
		try
		{
			while (rs.next())
			{
				// The class needs an accessible no-arg constructor and must be assignable to
				// Record, or the row fails with a wrapped exception.
				Record attrValueMap = (Record) recordClass.getDeclaredConstructor().newInstance();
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
							// DataSourceBFCS defers to the strategy supplied with this call rather
							// than converting names itself.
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
						fieldCache.put(columnLabel, fieldName);
					}
					// 字符串类型的列，null值以空串存放
					if ("java.lang.String".equals(colClassName))
					{
						// The type check uses getColumnClassName, so for a VARCHAR NULL the key
						// maps to "", while a NUMBER NULL stays null.
						attrValueMap.put(fieldName, (oValue == null ? "" : oValue));
					} else
					{
						attrValueMap.put(fieldName, oValue);
					}
				}
				list.add(attrValueMap);
			}
		} catch (Exception e)
		{
			// Every exception, SQLException included, is wrapped as the cause.
			throw new SQLException(e);
		}
		return list;
	}
}
