/*
 * Reads one value, from the chosen 1-based column of the first row, and wraps it in a Result. The
 * hasValue flag tells "no row" apart from a row whose value is SQL NULL. When there is no row, the
 * shared EMPTY_RESULT instance is returned instead of a new object.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 只有一行一列的结果处理
 */
public class OneResultProcessor extends AbstractResultSetProcessor<OneResultProcessor.Result>
{

	/**
	 * 使用默认列序号(1)<br>
	 */
	public OneResultProcessor()
	{
	}

	/**
	 * 指定要取值的列
	 * 
	 * @param columnIndex 列序号(注意从1开始)
	 */
	public OneResultProcessor(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}

	/**
	 * 列序号(从1开始)
	 */
	private int columnIndex = 1;

	/**
	 * 空结果集
	 */
	public static final Result EMPTY_RESULT = new Result(false, null);

	/**
	 * A value plus a flag for whether any row existed. For example, a NULL in the first row gives
	 * hasValue true and value null, while an empty result set gives hasValue false.
	 */
	public static class Result implements Serializable
	{
		/**
		 * 构造函数
		 * 
		 * @param hasValue
		 * @param value
		 */
		public Result(boolean hasValue, Object value)
		{
			this.hasValue = hasValue;
			this.value = value;
		}

		private boolean hasValue = false;
		/**
		 * 值，可能为null,所以需要配合hasValue使用，如果hasValue为false，则此值无效（表明resultset中为没有结果）
		 */
		private Object value;

		/**
		 * 方法hasValue<br>
		 * 
		 * @return
		 */
		public boolean hasValue()
		{
			return hasValue;
		}

		/**
		 * 方法setHasValue<br>
		 * 
		 * @param hasValue
		 */
		public void setHasValue(boolean hasValue)
		{
			this.hasValue = hasValue;
		}

		/**
		 * 方法getValue<br>
		 * 
		 * @return
		 */
		public Object getValue()
		{
			return value;
		}

		/**
		 * 方法setValue<br>
		 * 
		 * @param object
		 */
		public void setValue(Object object)
		{
			value = object;
		}

		public String toString()
		{
			return "Result{" + "hasValue=" + hasValue + ", value=" + value + "}";
		}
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
	public Result handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		Object ovalue = null;
		boolean hasValue = false;
		// Only the first row is read, and extra rows are ignored.
		if (rs.next())
		{
			hasValue = true;
			// An out-of-range column index makes getObject throw, and the SQLException passes
			// straight to the caller.
			ovalue = rs.getObject(columnIndex);
		}
		if (hasValue)
		{
			return new Result(hasValue, ovalue);
		} else
		{
			// 优化性能
			// 注意:外面调用的地方，注意使用这个静态变量，最好是只读
			return EMPTY_RESULT;
		}
	}
}
