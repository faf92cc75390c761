package bp.jdbc.framework.processor;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * 数据查询结果集处理抽象类
 * 
 * 扩展：
 * <ol>
 * <li>如果要改变其返回值的类型，继承此类，实现handleResultSet()方法，更改泛型类型为新的返回类型</li>
 * <li>如果要处理一行数据，继承此类，实现handleResultSet()方法，更改泛型类型为新的返回类型</li>
 * <li>如果要改变处理结果的返回值，重写afterHandleResultSet()方法</li>
 * </ol>
 * 
 * 优点：
 * <ol>
 * <li>分层处理，很清晰，注意事项，开发者能了解的更多</li>
 * <li>自由，满足很多特殊的需求</li>
 * </ol>
 * 
 * 缺点：
 * <p>
 * 需要注意的东西多了。第一点便是ResultSet的生命周期的交接
 * </p>
 */
public abstract class AbstractResultSetProcessor<T> implements Serializable
{

	/**
	 * 处理
	 * @param rs
	 * @param fieldConvertStrategy
	 * @return
	 * @throws SQLException
	 */
	public Object handleResultSetCore(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException
	{
		// 完成用户自定义的处理
		T result = this.handleResultSet(rs, fieldConvertStrategy);
		// An afterHandleResultSet override may return another type, which reaches the caller
		// unchanged because this method returns Object.
		return afterHandleResultSet(result);
	}

	/**
	 * 方法afterHandleResultSet<br>
	 * 在handleResultSet方法之后,<br>
	 * 添加此方法可以隐形改变handleResultSet的返回类型<br>
	 * <br>
	 * 默认实现:result<br>
	 * 
	 * @param result
	 * @return Object
	 */
	public Object afterHandleResultSet(T result)
	{
		return result;
	}

	/**
	 * 继承此方法来处理ResultSet实例<br>
	 * 
	 * @param rs ResultSet实例
	 * @return
	 */
	public abstract T handleResultSet(ResultSet rs, FieldConvertStrategy fieldConvertStrategy) throws SQLException;
}
