/*
 * Maps every row of a result set onto a new instance of the bean class and returns the beans in
 * row order. Each column label is turned into a property name by the call's FieldConvertStrategy
 * and then looked up in a field-name map that is built once per call and keyed by upper-cased
 * name. When the bean class is a BaseEO with an EnableRecord annotation, enabled rows also copy
 * their values into the bean's record field, including columns with no matching property. Any
 * failure inside the loop reaches the caller as an SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.EnableRecord;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.BaseEOChecker;
import bp.jdbc.framework.dao.wrapper.Asserts;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.processor.page.AbstractPageResultSetProcessor;
import bp.jdbc.framework.util.Record;
import bp.pub.util.BeanReflectUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 将结果集转为Bean的List实现
 * 
 */
public class BeanListProcessor<B> extends AbstractPageResultSetProcessor<List<B>>
{
	/**
	 * 转化的class
	 */
	private Class<B> beanClass;

	/**
	 * 默认构造函数.
	 */
	public BeanListProcessor()
	{
		// The no-arg form derives the bean class from getClass() and checks it with Asserts before
		// any row is read.
		this.beanClass = BeanReflectUtil.getSuperTClass(getClass());
		Asserts.typeClassRequireNonNull(beanClass, this.getClass());
		// EnableRecord is read only for BaseEO subclasses. For any other class, enableRecord stays
		// false and recordField stays null, so the record branches in handleResultSet never run.
		if (BaseEO.class.isAssignableFrom(beanClass))
		{
			EnableRecord enableRecordAnn = this.beanClass.getAnnotation(EnableRecord.class);
			if (enableRecordAnn != null)
			{
				this.enableRecord = enableRecordAnn.enable();
				this.recordField = enableRecordAnn.field();
			}
		}
	}

	/**
	 * 次构造函数也一般仅供内部使用
	 * 
	 * @param beanClass
	 */
	public BeanListProcessor(Class<B> beanClass)
	{
		this.beanClass = beanClass;
		Asserts.argClassRequireNonNull(this.beanClass, this);
		if (BaseEO.class.isAssignableFrom(beanClass))
		{
			EnableRecord enableRecordAnn = this.beanClass.getAnnotation(EnableRecord.class);
			if (enableRecordAnn != null)
			{
				this.enableRecord = enableRecordAnn.enable();
				this.recordField = enableRecordAnn.field();
			}
		}
	}

	/**
	 * 是否开启开启records字段的记录，默认是false<br>
	 * 想启用记录:在处理bean时把自动创建的bean中的所有属性存到这个字段上，字段有些：属性为key，对应的结果集的值为value。结果集处理时，不管bean的中是否存在此属性都载入record
	 * fild实现 查询结果属性可以更加的灵活
	 */
	private boolean enableRecord = false;
	/**
	 * 要记录到的字段名称
	 */
	private String recordField;

	/**
	 * 处理多行ResultSet;将每行结果包装成T的对象(List(T))
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<B> handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		List<B> list = new ArrayList<>();
		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		Record<String, Object> recordObj = null;
		try
		{
			// beanClass已经检测为不为null
			B bean = beanClass.newInstance();
			// The record checks run once per call on an instance built before the loop, so a
			// misconfigured record field fails even when the result set has no rows.
			if (enableRecord)
			{
				BaseEOChecker.checkRecordFieldExists((Class) beanClass);
				BaseEOChecker.checkRecordFieldGetter((Class) beanClass);
				BaseEOChecker.checkRecordFieldSetter((Class) beanClass);
				recordObj = (Record<String, Object>) BeanReflectUtil.getValue(this.recordField, bean);
				BaseEOChecker.checkRecordType(recordObj, (Class) this.beanClass);
			}
			// 有时会每行都调方法来实现下面一句，特别是有反射的发法，性能会大跌
			// 因此：记录这个字典-(带大小写不敏感)
			Map<String, String> fieldNamesMap = BeanReflectUtil.getFieldNamesMap(beanClass);
			while (rs.next())
			{
				bean = beanClass.newInstance();
				if (enableRecord)
				{
					// The record is fetched from the bean just created, so each row writes into
					// that bean's own record.
					recordObj = (Record<String, Object>) BeanReflectUtil.getValue(this.recordField, bean);
				}
				for (int i = 0; i < cols; i++)
				{
					String columnLabel = meta.getColumnLabel(i + 1);
					// 如果class不匹配column,在此处转换
					String classPropName = fieldConvertStrategy.convertToBeanField(columnLabel);
					// For example, if the strategy turns USER_NAME into userName, the lookup key
					// is USERNAME and the result is the field's declared spelling; null means the
					// bean has no such field.
					classPropName = fieldNamesMap.get(classPropName.toUpperCase(Locale.ROOT));
					// 如果classPropName为null，就是找不到对应的field,进行下步处理或者报异常
					if (null != classPropName)
					{
						BeanReflectUtil.setValue(classPropName, rs.getObject(columnLabel), bean);
						if (enableRecord)
						{
							// Matched columns are recorded under the declared field name, while
							// unmatched columns keep the strategy's spelling.
							recordObj.put(classPropName, rs.getObject(columnLabel));
						}
					} else if (enableRecord)
					{
						// bean中没有对应属性时，以转换后的列名记录
						recordObj.put(fieldConvertStrategy.convertToBeanField(columnLabel), rs.getObject(columnLabel));
					}
				}
				list.add(bean);
			}
		} catch (Exception e)
		{
			// Every exception from the block, SQLException included, is wrapped, so the original
			// becomes the cause.
			throw new SQLException(e);
		}
		return list;
	}
}
