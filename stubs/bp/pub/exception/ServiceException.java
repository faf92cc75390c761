/*
 * A small stand-in for the maker's bp.pub.exception.ServiceException, which no registry serves. It
 * holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.exception;

/**
 * Unchecked exception of the service layer; it wraps the DAO or SQL exception as its cause.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
