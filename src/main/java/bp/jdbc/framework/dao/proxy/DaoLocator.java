/*
 * Hands out one dynamic proxy per DAO interface: the first lookup reads the interface's @DS, if
 * any, has DaoProxyUtils build the backing implementation, and caches the proxy, whose calls then
 * pass through DaoInvocationHandler to DaoProxyUtils.invoke.
 */
package bp.jdbc.framework.dao.proxy;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.proxy.utils.DaoProxyUtils;
import bp.pub.util.BeanReflectUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.WeakHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DaoLocator {

    /**
     * Weak keys are interface classes; the map is read and written only inside the synchronized
     * lookup.
     */
    private static volatile WeakHashMap<Class<?>, IEOPostInitProxy> ieoSingletonsCache = new WeakHashMap<>();

    public static synchronized <T> T lookup(Class<T> daoInterface) {
        IEOPostInitProxy ieoDao = ieoSingletonsCache.get(daoInterface);
        if (ieoDao != null) {
            return (T) ieoDao;
        }
        return (T) ieoSingletonsCache.computeIfAbsent(daoInterface, (key) -> {
            DS daoInterfaceDS = null;
            if (BeanReflectUtil.hasTypeAnnotation(daoInterface, DS.class)) {
                daoInterfaceDS = BeanReflectUtil.getTypeAnnotation(daoInterface, DS.class);
            }
            // The cast needs daoInterface to extend IEOPostInitProxy; getEODaoImpl, evaluated
            // first as an argument, already fails for interfaces that do not.
            return (IEOPostInitProxy) Proxy.newProxyInstance(
                    daoInterface.getClassLoader(), new Class<?>[]{daoInterface},
                    new DaoInvocationHandler(DaoProxyUtils.getEODaoImpl(daoInterface, daoInterfaceDS)));
        });
    }

    private static class DaoInvocationHandler implements InvocationHandler {
        private IEOPostInitProxy ieoDao;

        public DaoInvocationHandler(IEOPostInitProxy ieoDao) {
            this.ieoDao = ieoDao;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only toString is answered here, matched by name alone; equals, hashCode and all else
            // go to DaoProxyUtils.invoke.
            if (method.getName().equals("toString")) {
                return "bp.jdbc.framework.dao.proxy.$$" + proxy.getClass().getName();
            }
            return DaoProxyUtils.invoke(ieoDao, method, args);
        }
    }


}
