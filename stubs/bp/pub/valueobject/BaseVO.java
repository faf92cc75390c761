/*
 * A small stand-in for the maker's bp.pub.valueobject.BaseVO, which no registry serves. It holds
 * only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.valueobject;

import bp.pub.util.BeanReflectUtil;

import java.io.Serializable;

/**
 * Base class of value objects. It has no instance fields and no getters of its own, so that
 * subclasses expose only their own properties to reflection, XML and JSON.
 */
public class BaseVO implements ValueObject, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The value of the property {@code name}: the field, else the getter. An unknown name gives
     * null.
     */
    public Object getAttributeValue(String name) {
        return BeanReflectUtil.getValue(name, this);
    }

    /**
     * Sets the field {@code name}, converting the value to the field type. An unknown name does
     * nothing.
     */
    public void setAttributeValue(String name, Object value) {
        BeanReflectUtil.setValue(name, value, this);
    }

    /** A field-by-field (shallow) copy. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
