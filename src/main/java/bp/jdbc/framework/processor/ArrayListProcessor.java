package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理多行多列结果，每行为一个Object[]
 * 
 */
public class ArrayListProcessor extends BaseProcessor<List>
{
	/**
	 * 方法handleResultSet<br>
	 * 将每一行的各列值按列顺序转成Object[]，放入List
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
		// Without a row the list is empty. NULL values are kept as null entries.
		List rowList = new ArrayList();
		int columnCount = rs.getMetaData().getColumnCount();
		while (rs.next())
		{
			Object[] row = new Object[columnCount];
			for (int i = 0; i < columnCount; i++)
			{
				row[i] = rs.getObject(i + 1);
			}
			rowList.add(row);
		}
		return rowList;
	}
}
