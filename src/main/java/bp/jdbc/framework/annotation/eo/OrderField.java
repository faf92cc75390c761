/*
 * Runtime field annotation for the ordering field; EOUtil.getTableOrderFieldName requires exactly
 * one per class.
 */
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NOTE：标识排序字段，OrderField只能有一个
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface OrderField {

    /**
     * Set to true for descending order; the default false means ascending.
     */
    boolean isDesc() default false;
}
