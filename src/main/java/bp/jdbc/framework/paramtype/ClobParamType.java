package bp.jdbc.framework.paramtype;

import java.io.Reader;
import java.io.StringReader;

/**
 * 大文本参数类型：绑定为Clob
 */
public class ClobParamType extends SQLParamType
{
	private String data;

	/**
	 * Transient, as a reader cannot be serialized.
	 */
	private transient Reader reader;

	public ClobParamType(String data)
	{
		this.data = data;
	}

	/**
	 * The reader is not read here. The length is not kept: the value is bound with
	 * setClob(index, reader), which reads the reader to its end.
	 */
	public ClobParamType(Reader reader, int length)
	{
		this.reader = reader;
	}

	/**
	 * For String data each call returns a new reader over the text.
	 */
	public Reader getReader()
	{
		if (reader != null)
		{
			return reader;
		}
		return data == null ? null : new StringReader(data);
	}
}
