package bp.jdbc.framework.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *@description :
 * 批量操作注解
 * 标注在方法参数上，表示此参数执行批量操作。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
public @interface Foreach   {

    /**
     * list 每次循环处理的数据项名称
     */
    String item() default "item";

    /**
     * 是否在批量SQL执行前 开启事务。
     */
    boolean transaction() default true;

}
