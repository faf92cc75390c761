/*
 * Runtime class annotation naming one field, "record" by default, that EOUtil leaves out of both
 * its table and Java field-name lists.
 */
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识EO类启用记录字段，该字段不作为数据库表字段
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableRecord {

    boolean enable() default true;

    String field() default "record";

}
