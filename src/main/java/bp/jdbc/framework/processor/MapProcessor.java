package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 将结果集转为Map实现
 * 
 */
public class MapProcessor extends AbstractResultSetProcessor<Map>
{
	/***
	 * 默认的数据单元间的分隔符
	 */
	private static final String DEFAULT_VALUE_SEPARATOR = ",";
	/***
	 * 数据单元间的分隔符
	 */
	private String valueSeparator;
	/***
	 * key字段名称
	 */
	private String keyField;
	/**
	 * 同一条数据的多个值配置项
	 */
	private String[] valueField;

	/***
	 * 
	 * @param keyField key字段名称
	 * @param valueSeparator 数据单元间的分隔符
	 * @param valueField 值字段名称数组
	 */
	public MapProcessor(String keyField, String valueSeparator, String[] valueField)
	{
		this.keyField = keyField;
		this.valueField = valueField;
		this.valueSeparator = valueSeparator;
	}

	/***
	 * 
	 * @param keyField key字段名称
	 * @param valueField 值字段名称数组
	 */
	public MapProcessor(String keyField, String[] valueField)
	{
		this(keyField, DEFAULT_VALUE_SEPARATOR, valueField);
	}

	/**
	 * 如果只有一个值，可以使用此构造
	 * 
	 * @param keyField key字段名称
	 * @param valueField 值字段名称
	 */
	public MapProcessor(String keyField, String valueField)
	{
		this(keyField, DEFAULT_VALUE_SEPARATOR, new String[] { valueField });
	}

	/**
	 * 方法handleResultSet<br>
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 * @see bp.jdbc.framework.processor.AbstractResultSetProcessor#handleResultSet(java.sql.ResultSet, FieldConvertStrategy)
	 */
	@Override
	public Map handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		Map map = new LinkedHashMap();
		// 用来存储多值
		StringBuffer stringBuffer = new StringBuffer();
		while (rs.next())
		{
			// The single buffer is cleared for each row instead of allocating a new one.
			stringBuffer.setLength(0);
			for (int i = 0; i < this.valueField.length; i++)
			{
				if (i > 0)
				{
					stringBuffer.append(valueSeparator);
				}
				// StringBuffer.append(Object) writes SQL NULL as the text "null", e.g. values 1
				// and NULL give "1,null".
				stringBuffer.append(rs.getObject(valueField[i]));
			}
			// A duplicate key keeps the last row's value at the first row's position in the
			// LinkedHashMap.
			map.put(rs.getObject(keyField), stringBuffer.toString());
		}
		return map;
	}
}
