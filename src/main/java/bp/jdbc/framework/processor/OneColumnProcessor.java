/*
 * Collects one value per row from a single column into a list, in row order. The column index is
 * set to 1 and is never changed in this class, so the first column is always read. SQL NULLs
 * become null entries, and the field conversion strategy is ignored.
 */
package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理多行一列结果
 * 
 */
public class OneColumnProcessor extends AbstractResultSetProcessor<List>
{
	/**
	 * 列序号(从1开始)
	 */
	private int columnIndex = 1;

	/**
	 * 方法handleResultSet<br>
	 * 将多行一列转成List
	 * 
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 * @see bp.jdbc.framework.processor.AbstractResultSetProcessor#handleResultSet(java.sql.ResultSet, FieldConvertStrategy)
	 */
	@Override
	public List handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		List rowValueList = new ArrayList();
		while (rs.next())
		{
			// The value is read by index, so column labels and their conversion play no part.
			rowValueList.add(rs.getObject(columnIndex));
		}
		return rowValueList;
	}
}
