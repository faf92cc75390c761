/*
 * Maps at most one row of a result set onto a new bean. Column labels are converted by the call's
 * FieldConvertStrategy and then looked up, case-insensitively, in a field-name map for the class.
 * For BaseEO classes with an enabled EnableRecord annotation, the row's values are also copied
 * into the bean's record field, including columns the bean cannot hold. The constructors settle
 * the bean class and the record settings before handleResultSet runs, and failures come back as
 * SQLException.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.EnableRecord;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.dao.BaseEOChecker;
import bp.jdbc.framework.dao.wrapper.Asserts;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;
import bp.pub.util.BeanReflectUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * 行处理器 one row =》 one bean
 *
 */
public class BeanProcessor<T> extends AbstractResultSetProcessor<T>
{
	/**
	 * 默认构造函数.
	 */
	public BeanProcessor()
	{
		// The no-arg form derives the bean class from getClass() and asserts that it is non-null.
		this.beanClass = BeanReflectUtil.getSuperTClass(getClass());
		Asserts.typeClassRequireNonNull(this.beanClass, this);
		// 只有BaseEO才有此注解的获取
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
	public BeanProcessor(Class<T> beanClass)
	{
		this.beanClass = beanClass;
		Asserts.argClassRequireNonNull(this.beanClass, this);
		// As in the no-arg constructor, enableRecord stays false and recordField null unless the
		// class is a BaseEO with EnableRecord.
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
	 * 转化的class
	 */
	private Class<T> beanClass;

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
	 * 一行记录的对象,付给EO的records字段;records不为null时，则会把对象的所有属性放到records上
	 */
	private Record<String, Object> recordObj;

	/**
	 * The field-name map is built even when the result set is empty.
	 */
	@Override
	public T handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		ResultSetMetaData meta = rs.getMetaData();
		int cols = meta.getColumnCount();
		T bean = null;

		try
		{
			// 有时会每行都调方法来实现下面一句，特别是有反射的发法，性能会大跌
			// 因此：记录这个字典-(带大小写不敏感)
			Map<String, String> fieldNamesMap = BeanReflectUtil.getFieldNamesMap(this.beanClass);
			// Only the first row is mapped, and any further rows are left unread. An empty result
			// set leaves the bean null.
			if (rs.next())
			{
				// beanClass已经检测为不为null
				bean = this.beanClass.newInstance();
				// The record field is checked for a getter, a setter and a Record type before any
				// column is copied.
				if (enableRecord)
				{
					BaseEOChecker.checkRecordFieldExists((Class) beanClass);
					BaseEOChecker.checkRecordFieldGetter((Class) beanClass);
					BaseEOChecker.checkRecordFieldSetter((Class) beanClass);
					recordObj = (Record<String, Object>) BeanReflectUtil.getValue(this.recordField, bean);
					BaseEOChecker.checkRecordType(recordObj, (Class) this.beanClass);
				}
				
				recordObj = (Record<String, Object>) BeanReflectUtil.getValue(this.recordField, bean);
				for (int i = 0; i < cols; i++)
				{
					String columnLabel = meta.getColumnLabel(i + 1);
					// 如果class不匹配column,在此处转换
					String classPropName = fieldConvertStrategy.convertToBeanField(columnLabel);
					// For example, a label the strategy turns into orderId is looked up as ORDERID
					// and yields the declared field name, or null if there is none.
					classPropName = fieldNamesMap.get(classPropName.toUpperCase(Locale.ROOT));
					// 如果classPropName为null，就是找不到对应的field,进行下步处理或者报异常
					if (null != classPropName)
					{
						BeanReflectUtil.setValue(classPropName, rs.getObject(columnLabel), bean);
						if (enableRecord)
						{
							// The record is keyed by the declared field name; the else branch uses
							// the converted column name instead.
							recordObj.put(classPropName, rs.getObject(columnLabel));
						}
					} else if (enableRecord)
					{
						// bean中没有对应属性时，以转换后的列名记录
						recordObj.put(fieldConvertStrategy.convertToBeanField(columnLabel), rs.getObject(columnLabel));
					}
				}
			}
		} catch (Exception e)
		{
			// Any exception, SQLException included, is wrapped as the cause.
			throw new SQLException(e);
		}
		return bean;
	}
}
