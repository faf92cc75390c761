package bp.jdbc.framework.annotation.eo;

import bp.jdbc.framework.annotation.eo.strategy.IdGenerationStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.idstrategy.AutoIdGenerationStrategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于该字段为唯一主键
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface IdField {

    /**
     * 注意：默认指定为AutoIdGenerationStrategy
     */
    Class<? extends IdGenerationStrategy> value() default AutoIdGenerationStrategy.class;
}
