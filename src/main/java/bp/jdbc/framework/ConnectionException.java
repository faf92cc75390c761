package bp.jdbc.framework;

/**
 * Unchecked, so callers are not forced to declare or catch it.
 */
public class ConnectionException extends RuntimeException {
	public ConnectionException(String message) {
		super(message);
	}
}
