/*
 * A small stand-in for the maker's bp.spring.util.SpringContextUtil, which no registry serves. It
 * holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.spring.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

/**
 * Keeps the Spring ApplicationContext in a static field. Nothing in bp-jdbc registers this bean:
 * the application declares it, e.g. {@code @Import(SpringContextUtil.class)} on a configuration
 * class or a {@code @Bean} method. Until Spring has handed it the context, SpringUtil.isSpringEnv()
 * is false.
 */
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /** The context Spring has set, or null. */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /** The context's Environment; bp-jdbc calls this by name to resolve placeholders in data source names. */
    public static Environment getEnvironment() {
        return applicationContext.getEnvironment();
    }
}
