package bp.jdbc.framework.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *@description :
 * 动态更新SQL语句注解，标注在方法上。
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Update {

    /**
     * 动态执行的 SQL 定义, 可以填写数组
     */
    String[] value();

}
