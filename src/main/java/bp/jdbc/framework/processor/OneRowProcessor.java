package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理一行多列结果
 * 
 */
public class OneRowProcessor extends BaseProcessor<List>
{
	/**
	 * 方法handleResultSet<br>
	 * 将第一行的各列值按列顺序转成List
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
		// Without a row the list is empty; rows after the first are not read. NULL values are
		// kept as null entries.
		List rowValueList = new ArrayList();
		if (rs.next())
		{
			int columnCount = rs.getMetaData().getColumnCount();
			for (int i = 1; i <= columnCount; i++)
			{
				rowValueList.add(rs.getObject(i));
			}
		}
		return rowValueList;
	}
}
