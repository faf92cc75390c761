/*
 * Unchecked exception that carries only a message, with no cause attached.
 */
package bp.jdbc.framework.dao.wrapper;

/**
 * 本包内部使用的异常处理类
 */
public class WrapperException extends RuntimeException {

    public WrapperException(String message) {
        super(message);
    }
}
