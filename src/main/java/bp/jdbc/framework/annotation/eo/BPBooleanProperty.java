/*
 * Runtime field annotation that carries the two strings paired with true and false; they are "Y"
 * and "N" unless overridden.
 */
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识 bp boolean 字段的属性
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BPBooleanProperty {

    String trueValue() default "Y";

    String falseValue() default "N";
}
