/*
 * A small stand-in for the maker's bp.pub.exception.ExceptionUtil, which no registry serves. It
 * holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.exception;

/**
 * Every method always throws an unchecked exception.
 */
public class ExceptionUtil {

    /** Rethrows a RuntimeException as it is and wraps anything else in one. */
    public static void throwRuntimeException(Throwable e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }

    public static void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }

    public static void throwServiceException(Throwable e) {
        throw new ServiceException(e);
    }
}
