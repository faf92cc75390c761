/*
 * Static helpers that build the SQLParamType wrappers for JDBC parameters: a typed null, BLOB data
 * from bytes, an object or a stream, and CLOB data from a string or a reader. The stream and
 * reader forms also pass the caller's length. Callers get back only the base SQLParamType.
 */
package bp.jdbc.framework.paramtype;

import java.io.InputStream;
import java.io.Reader;

/**
 * 参数类型工厂
 */
public class SQLParamTypeFactory 
{
	public static SQLParamType createNullParamType(int type)
	{
		return new NullParamType(type);
	}
	public static SQLParamType createBlobParamType(byte[] data) 
	{
		return new BlobParamType(data);
	}
	public static SQLParamType createBlobParamType(Object data) 
	{
		return new BlobParamType(data);
	}
	public static SQLParamType createBlobParamType(InputStream data,int length) 
	{
		return new BlobParamType(data,length);
	}
	public static SQLParamType createClobParamType(String data) 
	{
		return new ClobParamType(data);
	}
	public static SQLParamType createClobParamType(Reader data,int length) 
	{
		return new ClobParamType(data,length);
	}
}
