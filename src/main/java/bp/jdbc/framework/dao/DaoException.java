package bp.jdbc.framework.dao;

import bp.pub.exception.ServiceException;

import java.sql.SQLException;

/**
 * Dao异常，这里主要是为了封装Dao层的异常消息到<tt>ServiceException</tt>中而定义的
 * 
 */
public class DaoException extends SQLException {

	/**
	 * 发生异常的Dao类名
	 */
	public String daoClass;
	/**
	 * 更详细的日志
	 */
	public String detailMessage;

	/**
	 * Constructs a DaoException with a detail message.
	 * 
	 * @param reason
	 *            a description of the exception
	 */
	public DaoException(String reason) {
		super(reason);
	}

	/**
	 * Creates a DaoException object with a given
	 * <code>cause<code> to the given <code>Throwable</code>.
	 * The <code>reason</code> parameter is set to:
	 * <code>(cause==null ? null : cause.toString())</code> (which typically
	 * contains the class and detail message of <code>cause</code>) or 
	 * null if the <code>cause</code> is <code>null</code>.
	 * 
	 * @param cause java.lang.Throwable denoting the cause of 
	 *        the source current exception.
	 */
	public DaoException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a DaoException with a cause <code>cause</code> and a detail message <code>reason</code>.
	 * 
	 * @param reason
	 *            the string that contains a detailed message
	 * @param cause
	 *            the Throwable object that caused this source exception to be thrown
	 */
	public DaoException(String reason, Throwable cause) {
		super(reason, cause);
	}

	/**
	 * @param clazz 当前应用的dao
	 * @param message 当前dao的异常信息
	 * @param cause 异常原因
	 */
	public DaoException(Class clazz, String message, Throwable cause) {
		super("Dao类[" + clazz.getName() + "]发生异常：" + message, cause);
		// Only this constructor sets daoClass and detailMessage; the other constructors leave both
		// null. clazz and cause must be non-null because both are dereferenced.
		this.setDaoClass(clazz.getName());
		StringBuffer sb = new StringBuffer();
		sb.append("DaoClass: ").append(clazz.getName()).append("\r\n");
		sb.append(cause.getClass().getName()).append(":").append(cause.getMessage());
		// Only the direct cause of cause is added, and deeper causes are left out. For example, a
		// SQLException wrapping an IOException gives three lines joined by \r\n: DaoClass, the
		// SQLException line, and a Caused by line for the IOException.
		Throwable t = cause.getCause();
		if(t != null){
			sb.append("\r\n").append("Caused by: ");
			sb.append(t.getClass().getName()).append(":").append(t.getMessage());
		}
		this.setDetailMessage(sb.toString());
	}

	public String getDaoClass() {
		return daoClass;
	}

	public void setDaoClass(String daoClass) {
		this.daoClass = daoClass;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

    /**
     * 抛到外层，统一处理
     * @throws ServiceException
     */
    public void throwServiceException() throws ServiceException{
        // This always throws and never returns normally. The ServiceException is built from this
        // exception.
        throw new ServiceException(this);
    }

}
