/*
 * Runtime field annotation that carries a date pattern ("yyyy-MM-dd" by default) and a value type
 * label ("string" by default).
 */
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识 bp java.util.Date 字段的属性
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BPDateProperty {

    String dateFormat() default "yyyy-MM-dd";

    String valueType() default "string";
}
