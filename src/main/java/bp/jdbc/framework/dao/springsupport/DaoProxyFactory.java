package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.proxy.IEOPostInitProxy;
import bp.jdbc.framework.dao.proxy.utils.DaoProxyUtils;
import bp.pub.util.BeanReflectUtil;

import java.lang.reflect.Method;

import lombok.extern.slf4j.Slf4j;

import org.springframework.cglib.core.DefaultNamingPolicy;
import org.springframework.cglib.core.Predicate;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

/**
 * 代理工厂
 * @deprecated 该类已废弃
 */
@Deprecated
@Slf4j
public class DaoProxyFactory {

    private static final String proxyClassNamePrefix = "bp.jdbc.framework.dao.proxy.";

    public static <T> T createProxy(Class<T> daoInterface) {
        DS daoInterfaceDS = null;
        // The DS annotation on the interface is optional; without it a null DS is passed to
        // getEODaoImpl.
        if(BeanReflectUtil.hasTypeAnnotation(daoInterface,DS.class)){
            daoInterfaceDS = BeanReflectUtil.getTypeAnnotation(daoInterface, DS.class);
        }
        Enhancer enhancer = new Enhancer();
        // The proxy extends only Object and implements just the DAO interface, so every DAO call
        // reaches the interceptor.
        enhancer.setSuperclass(Object.class);
        enhancer.setInterfaces(new Class[]{daoInterface});
        enhancer.setClassLoader(DaoProxyFactory.class.getClass().getClassLoader());
        enhancer.setNamingPolicy(new DaoNamingPolicy(proxyClassNamePrefix));
        enhancer.setCallback(new DaoMethodInterceptor(DaoProxyUtils.getEODaoImpl(daoInterface, daoInterfaceDS)));
        return (T) enhancer.create();
    }


    private static class DaoNamingPolicy extends DefaultNamingPolicy {
        private static final boolean STRESS_HASH_CODE =
                Boolean.getBoolean("org.springframework.cglib.test.stressHashCodes");
        private final String prefix;
        public DaoNamingPolicy(String prefix) {
            this.prefix = prefix;
        }
        /**
         * The prefix argument is ignored in favour of the fixed prefix. Example: source
         * a.b.UserDao with a key hash of 255 gives bp.jdbc.framework.dao.proxy.$$UserDao + tag +
         * $$ff. When the stress property is true, the hash part is 0.
         */
        public String getClassName(
                String prefix, String source, Object key, Predicate names) {
            return this.prefix
                    +"$$" + source.substring(source.lastIndexOf('.') + 1)
                    + getTag()
                    + "$$"
                    + Integer.toHexString(STRESS_HASH_CODE ? 0 : key.hashCode());
        }
    }


    /**
     * One interceptor per proxy, bound to the DAO implementation built in createProxy.
     */
    private static class DaoMethodInterceptor implements MethodInterceptor {
        private IEOPostInitProxy ieoDao;

        public DaoMethodInterceptor(IEOPostInitProxy ieoDao) {
            this.ieoDao = ieoDao;
        }

        /**
         * Intercept method invocations.
         *
         * @param obj    "this", the enhanced object
         * @param method intercepted Method
         * @param args   argument array; primitive types are wrapped   方法参数
         * @param proxy  used to invoke super (non-intercepted method); may be called
         *               as many times as needed
         * @return any value compatible with the signature of the proxied method. Method returning void will ignore this value.
         * @see MethodProxy
         */

        @Override
        public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
            // toString is answered here with the generated class name and never reaches the DAO
            // implementation; every other method goes to DaoProxyUtils.invoke.
            if (method.getName().equals("toString")) {
                return obj.getClass().getName();
            }
            return DaoProxyUtils.invoke(ieoDao, method, args);
        }
    }
}
