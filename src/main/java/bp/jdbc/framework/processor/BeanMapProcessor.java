/*
 * Builds an insertion-ordered map from the rows of a result set. Each row fills a fresh bean, with
 * column labels converted by the call's strategy and matched case-insensitively against the
 * class's field names. The bean is then stored under the value of its key property. Unmatched
 * columns are dropped, and any failure is rethrown as an SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.wrapper.Asserts;
import bp.pub.util.BeanReflectUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 将结果集转为Bean的Map实现
 * 
 */
public class BeanMapProcessor<B> extends AbstractResultSetProcessor<Map<Object, B>>
{
	/**
	 * 转化的class
	 */
	private Class<B> beanClass;
	/**
	 * 主键field
	 */
	private String keyField;

	/**
	 * 默认构造函数.
	 */
	public BeanMapProcessor(String keyField)
	{
		// The class is derived from getClass() and asserted non-null. keyField is stored
		// unchecked.
		this.beanClass = BeanReflectUtil.getSuperTClass(getClass());
		Asserts.typeClassRequireNonNull(beanClass, this.getClass());
		this.keyField = keyField;
	}

	/**
	 * 次构造函数也一般仅供内部使用
	 * 
	 * @param keyField
	 * @param beanClass
	 */
	public BeanMapProcessor(String keyField, Class<B> beanClass)
	{
		this.beanClass = beanClass;
		Asserts.argClassRequireNonNull(this.beanClass, this);
		this.keyField = keyField;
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
	public Map<Object, B> handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		// key是字段值
		Map<Object, B> beanMap = new LinkedHashMap<>();

		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		try
		{
			// beanClass已经检测为不为null
			B bean = beanClass.newInstance();

			// 有时会每行都调方法来实现下面一句，特别是有反射的发法，性能会大跌
			// 因此：记录这个字典-(带大小写不敏感)
			Map<String, String> fieldNamesMap = BeanReflectUtil.getFieldNamesMap(beanClass);
			while (rs.next())
			{
				bean = beanClass.newInstance();
				for (int i = 0; i < cols; i++)
				{
					String columnLabel = meta.getColumnLabel(i + 1);
					// 如果class不匹配column,在此处转换
					String classPropName = fieldConvertStrategy.convertToBeanField(columnLabel);
					// A null result means the column has no bean field and is skipped.
					classPropName = fieldNamesMap.get(classPropName.toUpperCase(Locale.ROOT));
					// 如果classPropName为null，就是找不到对应的field,进行下步处理或者报异常
					if (null != classPropName)
					{
						BeanReflectUtil.setValue(classPropName, rs.getObject(columnLabel), bean);
					}
				}
				// The key is read back from the filled bean, not from the row. keyField goes
				// through the strategy but not through fieldNamesMap, so the converted name must
				// match the property exactly. If keys repeat, for example keys 1, 2, 1, the map
				// holds two entries and key 1 keeps its first position but holds the third row's
				// bean.
				beanMap.put(BeanReflectUtil.getValue(fieldConvertStrategy.convertToBeanField(keyField), bean), bean);
			}
		} catch (Exception e)
		{
			// Every exception, SQLException included, is wrapped as the cause of a new
			// SQLException.
			throw new SQLException(e);
		}
		return beanMap;
	}
}
