/*
 * Reports whether the result set has at least one row. It advances the cursor once, never reads
 * the row's contents, and ignores the conversion strategy.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询处理器，如果数据存在，返回true,否则返回false
 * 
 */
public class HasDataProcessor extends AbstractResultSetProcessor<Boolean>
{
	/**
	 * 判断结果集中是否有数据
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Boolean handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		boolean hasData = false;
		// A single next() call is enough, since only the existence of a first row matters.
		if (rs.next())
		{
			hasData = true;
		}
		return hasData;
	}
}
