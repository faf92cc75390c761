/*
 * A small stand-in for the maker's bp.pub.util.xml.XmlManagerException, which no registry serves.
 * It holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.util.xml;

/**
 * Checked error of reading an XML managed file.
 */
public class XmlManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
