/*
 * Small stand-in for the maker's class of the same name, which no registry serves. It holds only
 * the members bp-jdbc calls and was written from those callers.
 */
package bp.pub.lang;

import java.io.Serializable;

/**
 * A boolean stored as text: "Y"/"N" unless setBooleanProperty gives other texts.
 */
public class BPBoolean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean value;
    private String trueValue = "Y";
    private String falseValue = "N";

    public BPBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Sets the texts that getValue() gives for true and for false.
     */
    public void setBooleanProperty(String trueValue, String falseValue) {
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    /**
     * The stored text of the value.
     */
    public String getValue() {
        return value ? trueValue : falseValue;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
