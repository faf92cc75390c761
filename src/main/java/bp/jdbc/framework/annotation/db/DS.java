package bp.jdbc.framework.annotation.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定数据源：用在Dao实现类、Dao接口或Dao接口方法上。
 * <p>
 * On a type, when Spring is running, a ${...} or #{...} placeholder in value is resolved through
 * the Spring Environment, and then one in storeName too. On an interface method the names are used
 * as written, in place of the type's data source for that method.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DS {

    /**
     * 数据源名称
     */
    String value();

    /**
     * 数据源存储名，默认为 default
     */
    String storeName() default "default";
}
