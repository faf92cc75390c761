/*
 * A small stand-in for the maker's bp.pub.util.SpringUtil, which no registry serves. It holds only
 * the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.util;

import bp.spring.util.SpringContextUtil;

public class SpringUtil {

    /**
     * True only when bp.spring.util.SpringContextUtil can be loaded and holds an
     * ApplicationContext. Spring jars on the class path alone do not make it true.
     */
    public static boolean isSpringEnv() {
        try {
            return SpringContextUtil.getApplicationContext() != null;
        } catch (LinkageError e) {
            return false;
        }
    }
}
