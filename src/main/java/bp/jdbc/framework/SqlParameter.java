package bp.jdbc.framework;

import bp.pub.lang.BPBoolean;
import bp.pub.lang.BPDate;
import bp.pub.lang.BPDateTime;
import bp.pub.lang.BPTime;

import java.util.ArrayList;

/**
 * 预编译SQL参数，按顺序对应SQL语句中的每个"?"(get(0)对应第一个"?")。
 * <p>
 * A SqlParameter given as a value is flattened into this list in order, and a null value (also a
 * null SqlParameter) adds nothing: writers turn a null column value into a NullParamType first.
 * toString lists the values, e.g. [1, abc].
 */
public class SqlParameter extends ArrayList<Object> {

	/**
	 * 按顺序创建参数，无参数时返回空的实例
	 */
	public static SqlParameter create(Object... params) {
		SqlParameter sqlParameter = new SqlParameter();
		sqlParameter.addParams(params);
		return sqlParameter;
	}

	/**
	 * 添加一个参数值，值不做转换
	 */
	public void addParam(Object value) {
		if (value instanceof SqlParameter) {
			addAll((SqlParameter) value);
		} else if (value != null) {
			add(value);
		}
	}

	/**
	 * 按顺序添加多个参数值
	 */
	public void addParams(Object... values) {
		for (Object value : values) {
			addParam(value);
		}
	}

	/**
	 * 将参数值按原顺序插入到最前面
	 */
	public void addParamsToFront(Object... values) {
		addAll(0, create(values));
	}

	/**
	 * Whether the value is written as a quoted '...' literal when the SQL is shown with its values
	 * (SQLUtil.getRawSql). These are the types bound with setString, and the java.sql date and time
	 * types.
	 */
	public boolean isDbStringValue(Object value) {
		return value instanceof String
				|| value instanceof Character
				|| value instanceof BPBoolean
				|| value instanceof BPDate
				|| value instanceof BPDateTime
				|| value instanceof BPTime
				|| value instanceof java.sql.Date
				|| value instanceof java.sql.Time
				|| value instanceof java.sql.Timestamp;
	}
}
