package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.dao.proxy.fixture.T5Db;
import bp.jdbc.framework.dao.proxy.fixture.T5PlaceholderDao;
import bp.jdbc.framework.dao.proxy.fixture.T5SpringConfig;
import bp.jdbc.framework.dao.proxy.fixture.T5User;
import bp.jdbc.framework.dao.proxy.fixture.T5UserDao;
import bp.jdbc.framework.dao.proxy.fixture.T5UserService;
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
        T5Db.drop("t5_user");
    }

    @Test
    void contextRegistersDaoBeansAndAutowiresTheService() throws Exception {
        T5Db.start();
        T5Db.createUsers();
        assertFalse(SpringUtil.isSpringEnv());
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
            ctx.getEnvironment().getPropertySources().addFirst(
                    new MapPropertySource("t5", Map.<String, Object>of("t5.ds", "t5other", "t5.store", "t5store")));
            ctx.register(T5SpringConfig.class);
            ctx.refresh();
            assertTrue(SpringUtil.isSpringEnv());

            T5UserDao dao = ctx.getBean(T5UserDao.class);
            T5UserService service = ctx.getBean(T5UserService.class);
            assertSame(dao, service.getEODao());
            assertEquals("bob", dao.byId(2).getName());
            assertNotNull(service.saveOne(T5User.of("dan", 60)));
            assertEquals(2, dao.countFrom(50));
            // ${t5.ds} / ${t5.store} resolve to t5other in t5store, whose connections show 7.
            assertEquals(7, ctx.getBean(T5PlaceholderDao.class).precision());
            assertFalse(ctx.containsBean("t5PlainDao"));
        }
    }

    @Test
    void scannerTakesDaoInterfacesOnlyNotTheFrameworksOwn() {
        Set<String> found = new TreeSet<>();
        for (BeanDefinition definition : DaoScanner.scan("bp.**.dao")) {
            found.add(definition.getBeanClassName());
        }
        assertTrue(found.contains(T5UserDao.class.getName()), found::toString);
        assertFalse(found.contains("bp.jdbc.framework.dao.itf.BaseEODao"), found::toString);
        assertFalse(found.contains("bp.jdbc.framework.dao.itf.AggregatedEODao"), found::toString);
        assertFalse(found.contains("bp.jdbc.framework.dao.proxy.fixture.T5PlainDao"), found::toString);
    }
}
