/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.util.Date;

/**
 * A date and time, shown as yyyy-MM-dd HH:mm:ss unless setDateProperty gives another pattern.
 */
public class BPDateTime extends BPDateObject {
    private static final long serialVersionUID = 1L;

    /**
     * The current date and time.
     */
    public BPDateTime() {
        this(new Date());
    }

    public BPDateTime(Date date) {
        super(date, "yyyy-MM-dd HH:mm:ss");
    }
}
