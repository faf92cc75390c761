/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.util.Date;

/**
 * A time of day, shown as HH:mm:ss unless setDateProperty gives another pattern.
 */
public class BPTime extends BPDateObject {
    private static final long serialVersionUID = 1L;

    public BPTime(Date date) {
        super(date, "HH:mm:ss");
    }
}
