package bp.jdbc.framework.paramtype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * 二进制参数类型：绑定为Blob
 */
public class BlobParamType extends SQLParamType
{
	private byte[] data;

	/**
	 * Transient, as a stream cannot be serialized.
	 */
	private transient InputStream inputStream;

	public BlobParamType(byte[] data)
	{
		this.data = data;
	}

	/**
	 * The object is stored as its Java serialization bytes. An object that cannot be serialized
	 * fails here with UncheckedIOException.
	 */
	public BlobParamType(Object data)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(data);
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		this.data = bytes.toByteArray();
	}

	/**
	 * The stream is not read here. The length is not kept: the value is bound with
	 * setBlob(index, inputStream), which reads the stream to its end.
	 */
	public BlobParamType(InputStream inputStream, int length)
	{
		this.inputStream = inputStream;
	}

	/**
	 * For byte data each call returns a new stream over the bytes.
	 */
	public InputStream getInputStream()
	{
		if (inputStream != null)
		{
			return inputStream;
		}
		return data == null ? null : new ByteArrayInputStream(data);
	}
}
