/*
 * Runtime field annotation for a logical-delete field, switched on by default, that names the
 * LogicDeleteValueSetting class to use.
 */
package bp.jdbc.framework.annotation.eo;

import bp.jdbc.framework.annotation.eo.setting.LogicDeleteValueSetting;
import bp.jdbc.framework.annotation.eo.setting.instance.DefaultLogicDeleteValueSetting;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识使用逻辑删除,默认打开标识
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableLogicDelete {

    boolean enable() default true;

    /**
     * Given as a class rather than an instance, so the code that reads this annotation must create
     * the setting.
     */
    Class<? extends LogicDeleteValueSetting> setting() default DefaultLogicDeleteValueSetting.class;
}
