/*
 * Checks how DaoProxyUtils turns `${...}` placeholders into `?` marks and collects their values,
 * how it names method arguments, and how DaoLocator handles interfaces of unknown or unregistered
 * DAO types. The helper sql gives each call a fresh SqlParameter in the shared static field. Each
 * test reads that field right after its call, so an assertion always sees the values of the most
 * recent sql call. The values are compared as a list in text order.
 */
package bp.jdbc.framework.dao.proxy;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.dao.impl.BaseEODaoImpl;
import bp.jdbc.framework.dao.proxy.fixture.ProxyBaseDao;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUser;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUserDao;
import bp.jdbc.framework.dao.proxy.utils.DaoProxyUtils;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** How annotated SQL becomes SQL and parameters; no server. */
class DaoProxyUtilsTest {

    /**
     * Replaced on every sql call, so it holds only the last call's values.
     */
    static SqlParameter params = new SqlParameter();

    /**
     * namesAndValues alternates name and value, for example ("id", 1, "u", user); an odd count
     * throws ArrayIndexOutOfBoundsException at i + 1.
     */
    static String sql(String sql, Object... namesAndValues) throws Throwable {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        params = new SqlParameter();
        return DaoProxyUtils.processSql(sql, map, params, false);
    }

    @Test
    void placeholdersBecomeMarksWithValuesInTextOrder() throws Throwable {
        // `${id}` appears twice, so 1 is bound twice, and `${u.name}` reads name from the user:
        // values 1, "ann", 1.
        assertEquals("a = ? AND b = ? AND c = ?", sql("a = ${id} AND b = ${u.name} AND c = ${id}", "id", 1, "u", ProxyUser.of("ann", 30)));
        assertEquals(List.of(1, "ann", 1), params);
        // SQL without placeholders comes back unchanged and binds nothing.
        assertEquals("SELECT 1", sql("SELECT 1", "id", 1));
        assertTrue(params.isEmpty());
    }

    @Test
    void aSingleArgumentIsTheSourceOfEveryName() throws Throwable {
        // The only argument is "probe", which no placeholder names, so name and age are both read
        // from that one object.
        assertEquals("n = ? AND a = ?", sql("n = ${name} AND a = ${age}", "probe", ProxyUser.of("bob", 40)));
        assertEquals(List.of("bob", 40), params);
        // A single Map argument is searched by key the same way.
        sql("a >= ${min}", "filter", Map.of("min", 5));
        assertEquals(List.of(5), params);
        sql("id = ${id}", "id", 3);
        assertEquals(List.of(3), params);
    }

    @Test
    void arraysAndCollectionsBecomeInLists() throws Throwable {
        // A two-element array expands to (?,?), and its values come before min's value because
        // they come first in the text.
        assertEquals("n IN (?,?) AND a >= ?", sql("n IN ${names} AND a >= ${min}", "names", new String[]{"x", "y"}, "min", 1));
        assertEquals(List.of("x", "y", 1), params);
        assertEquals("id IN (?,?,?)", sql("id IN ${ids}", "ids", List.of(1, 2, 3)));
        assertEquals(List.of(1, 2, 3), params);
    }

    @Test
    void missingValuesAreRejected() {
        // A null value is refused, and the message names the placeholder `${b}`.
        Throwable t = assertThrows(Throwable.class, () -> sql("a = ${a} AND b = ${b}", "a", 1, "b", null));
        assertTrue(t.getMessage().contains("${b}"), t.getMessage());
        // The extra "x" entry makes two arguments, so `u` must be resolved by name and a null
        // along the path fails.
        assertThrows(NullPointerException.class, () -> sql("n = ${u.name}", "u", null, "x", 1));
        assertThrows(NullPointerException.class, () -> sql("n = ${u.name}", "u", ProxyUser.of(null, 1), "x", 1));
    }

    @Test
    void namesComeFromParamOrFromTheParameter() throws Exception {
        assertEquals(Map.of("id", 7), DaoProxyUtils.buildParamMap(ProxyUserDao.class.getMethod("byId", Integer.class), new Object[]{7}));
        String[] names = {"a"};
        // Map.equals compares arrays by reference, so the same names array must be passed and
        // expected.
        assertEquals(Map.of("names", names, "min", 2),
                DaoProxyUtils.buildParamMap(ProxyUserDao.class.getMethod("byNames", String[].class, int.class), new Object[]{names, 2}));
    }

    @Test
    void anInterfaceOfNoKnownDaoTypeIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> DaoLocator.lookup(Runnable.class));
        // A known DAO interface with no registered implementation fails with a message that points
        // to registerEODaoImpl.
        RuntimeException e = assertThrows(RuntimeException.class, () -> DaoLocator.lookup(ProxyBaseDao.OfUser.class));
        assertTrue(e.getMessage().contains("registerEODaoImpl"), e.getMessage());
        try {
            DaoProxyUtils.registerEODaoImpl(ProxyBaseDao.class, BaseEODaoImpl.class);
            assertNotNull(DaoLocator.lookup(ProxyBaseDao.OfUser.class));
        } finally {
            // Clears the registration so that the other tests still see ProxyBaseDao as
            // unregistered.
            DaoProxyUtils.resetEODaoImplRegistry();
        }
    }
}
