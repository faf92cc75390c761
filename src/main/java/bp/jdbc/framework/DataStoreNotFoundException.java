/*
 * Unchecked exception for a data store that cannot be found; each constructor passes its message
 * and cause to RuntimeException.
 */
package bp.jdbc.framework;

public class DataStoreNotFoundException extends RuntimeException {
	public DataStoreNotFoundException(String message) {
		super(message);
	}

	public DataStoreNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataStoreNotFoundException(Throwable cause) {
		super(cause);
	}
}
