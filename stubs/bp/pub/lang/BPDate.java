/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.util.Date;

/**
 * A date, shown as yyyy-MM-dd unless setDateProperty gives another pattern.
 */
public class BPDate extends BPDateObject {
    private static final long serialVersionUID = 1L;

    public BPDate(Date date) {
        super(date, "yyyy-MM-dd");
    }
}
