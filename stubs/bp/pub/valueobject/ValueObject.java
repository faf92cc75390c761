/*
 * A small stand-in for the maker's bp.pub.valueobject.ValueObject, which no registry serves. It
 * holds only what bp-jdbc uses and is written from its callers.
 */
package bp.pub.valueobject;

import java.io.Serializable;

/**
 * Marker for value objects; a query method returning one is mapped with BeanProcessor.
 */
public interface ValueObject extends Serializable {
}
