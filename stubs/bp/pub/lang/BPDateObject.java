/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time shown as text in a date pattern. getValue() and toString() give that text,
 * which is what bp-jdbc binds to SQL.
 */
public abstract class BPDateObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Date date;
    private String dateFormat;

    protected BPDateObject(Date date, String dateFormat) {
        this.date = new Date(date.getTime());
        this.dateFormat = dateFormat;
    }

    /**
     * Sets the pattern of the text form (SimpleDateFormat syntax, used as given). valueType names
     * how the value is held; bp-jdbc always binds the text form, so it changes nothing here.
     */
    public void setDateProperty(String dateFormat, String valueType) {
        this.dateFormat = dateFormat;
    }

    /**
     * The date formatted with the current pattern.
     */
    public String getValue() {
        return new SimpleDateFormat(dateFormat).format(date);
    }

    /**
     * The point in time as a new java.util.Date.
     */
    public Date toDate() {
        return new Date(date.getTime());
    }

    @Override
    public String toString() {
        return getValue();
    }
}
