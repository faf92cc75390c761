/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A decimal number held as a BigDecimal.
 */
public class BPDouble implements Serializable {
    private static final long serialVersionUID = 1L;

    private final BigDecimal value;

    public BPDouble(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
