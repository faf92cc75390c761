/*
 * Starts a Spring context from ProxySpringConfig against the ProxyDb database. It checks that DAO
 * interfaces become beans, that the service gets the same DAO bean, and that placeholders resolve
 * from the environment. A second test checks which types DaoScanner.scan accepts. The proxy_user
 * table is created inside the first test and dropped once after both tests.
 */
package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.dao.proxy.fixture.ProxyDb;
import bp.jdbc.framework.dao.proxy.fixture.ProxyPlaceholderDao;
import bp.jdbc.framework.dao.proxy.fixture.ProxySpringConfig;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUser;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUserDao;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUserService;
import bp.pub.util.SpringUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class EnableDaoScanTest {

    @AfterAll
    static void drop() throws Exception {
        ProxyDb.drop("proxy_user");
    }

    @Test
    void contextRegistersDaoBeansAndAutowiresTheService() throws Exception {
        ProxyDb.start();
        ProxyDb.createUsers();
        // Spring mode is checked both before and after refresh, to show it is switched on by the
        // context.
        assertFalse(SpringUtil.isSpringEnv());
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
            // addFirst puts this map ahead of the other property sources, so its values win when
            // `${proxy.ds}` and `${proxy.store}` resolve.
            ctx.getEnvironment().getPropertySources().addFirst(
                    new MapPropertySource("proxy", Map.<String, Object>of("proxy.ds", "proxyother", "proxy.store", "proxystore")));
            ctx.register(ProxySpringConfig.class);
            ctx.refresh();
            assertTrue(SpringUtil.isSpringEnv());

            ProxyUserDao dao = ctx.getBean(ProxyUserDao.class);
            ProxyUserService service = ctx.getBean(ProxyUserService.class);
            // The injected DAO must be the same bean instance that the context returns.
            assertSame(dao, service.getEODao());
            assertEquals("bob", dao.byId(2).getName());
            assertNotNull(service.saveOne(ProxyUser.of("dan", 60)));
            // The count depends on the rows from createUsers and on the row saveOne just added.
            assertEquals(2, dao.countFrom(50));
            // ${proxy.ds} / ${proxy.store} resolve to proxyother in proxystore, whose connections show 7.
            assertEquals(7, ctx.getBean(ProxyPlaceholderDao.class).precision());
            // ProxyPlainDao is not turned into a bean, so no bean of that name exists.
            assertFalse(ctx.containsBean("proxyPlainDao"));
        }
    }

    @Test
    void scannerTakesDaoInterfacesOnlyNotTheFrameworksOwn() {
        // A TreeSet sorts the names, so a failure message lists them in a stable order.
        Set<String> found = new TreeSet<>();
        for (BeanDefinition definition : DaoScanner.scan("bp.**.dao")) {
            found.add(definition.getBeanClassName());
        }
        // found::toString builds the failure message only when the assertion fails.
        assertTrue(found.contains(ProxyUserDao.class.getName()), found::toString);
        // The framework's own DAO interfaces match the package pattern but must not be picked up.
        assertFalse(found.contains("bp.jdbc.framework.dao.itf.BaseEODao"), found::toString);
        assertFalse(found.contains("bp.jdbc.framework.dao.itf.AggregatedEODao"), found::toString);
        assertFalse(found.contains("bp.jdbc.framework.dao.proxy.fixture.ProxyPlainDao"), found::toString);
    }
}
