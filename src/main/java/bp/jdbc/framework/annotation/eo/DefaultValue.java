/*
 * Runtime field annotation whose text is converted to the field's type by
 * EOUtil.getEODefaultValueMap and collected there by field name.
 */
package bp.jdbc.framework.annotation.eo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识插入数据时，该字段应有的默认值
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface DefaultValue {

    /**
     * Required and stored as text; PubUtil.cast must be able to turn it into the annotated field's
     * type.
     */
    String value();
}
