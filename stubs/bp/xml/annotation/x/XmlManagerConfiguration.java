/*
 * A small stand-in for the maker's bp.xml.annotation.x.XmlManagerConfiguration, which no registry
 * serves. It holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.xml.annotation.x;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the XML file that an XmlManagerService subclass manages.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlManagerConfiguration {

    /** "classpath:x.xml" or a file system path. */
    String path();

    /** Name of the root element. */
    String rootName();

    /** Field holding each record's id. */
    String idField() default "";

    /** Whether a record with an empty id gets a new one on save. */
    boolean autoGenerateId() default false;

    /** Whether the listed fields are stored encrypted. */
    boolean encoded() default false;

    /** Fields stored encrypted when encoded is true. */
    String[] fields() default {};
}
