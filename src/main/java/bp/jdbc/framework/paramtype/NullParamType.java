package bp.jdbc.framework.paramtype;

/**
 * 空值参数类型：绑定为SQL NULL
 */
public class NullParamType extends SQLParamType
{
	/**
	 * java.sql.Types中的类型，如Types.VARCHAR
	 */
	private int type;

	/**
	 * The type is stored unchecked and handed to PreparedStatement.setNull.
	 */
	public NullParamType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
