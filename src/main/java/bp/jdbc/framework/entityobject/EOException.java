/*
 * Unchecked exception for entity object errors, carrying only a message.
 */
package bp.jdbc.framework.entityobject;

/**
 * 异常类
 */
public class EOException extends RuntimeException {
    public EOException(String message) {
        super(message);
    }
}
