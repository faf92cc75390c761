/*
 * Runtime field annotation for a timestamp field, switched on by default, that names the
 * TimestampValueSetting class to use.
 */
package bp.jdbc.framework.annotation.eo;

import bp.jdbc.framework.annotation.eo.setting.TimestampValueSetting;
import bp.jdbc.framework.annotation.eo.setting.instance.DefaultTimestampValueSetting;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于该字段表示时间戳
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableTimestamp {

    boolean enable() default true;

    /**
     * Given as a class rather than an instance, so the code that reads this annotation must create
     * the setting.
     */
    Class<? extends TimestampValueSetting> setting() default DefaultTimestampValueSetting.class;
}
