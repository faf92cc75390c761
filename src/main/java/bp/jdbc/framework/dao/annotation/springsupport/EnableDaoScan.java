/*
 * Marking a configuration class with EnableDaoScan pulls DaoScannerRegistrar in through Spring's
 * @Import, and basePackages carries the package patterns it offers.
 */
package bp.jdbc.framework.dao.annotation.springsupport;

import bp.jdbc.framework.dao.springsupport.DaoScannerRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * The four default patterns apply only when basePackages is not set; setting it replaces all of
 * them rather than adding to them.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DaoScannerRegistrar.class)
public @interface EnableDaoScan {
    /** 需要扫描 Dao 的包路径 */
    String[] basePackages() default {
            "bp.**.dao",
            "com.gitee.exampleuser.**.dao",
            "io.gitee.exampleuser.**.dao",
            "io.github.exampleuser.**.dao"
    };
}
