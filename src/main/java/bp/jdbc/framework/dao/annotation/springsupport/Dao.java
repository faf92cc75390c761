/*
 * A memberless annotation for types, kept at runtime so reflection can detect it on a class.
 */
package bp.jdbc.framework.dao.annotation.springsupport;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Dao {
}
