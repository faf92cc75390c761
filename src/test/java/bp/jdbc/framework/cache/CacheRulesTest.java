package bp.jdbc.framework.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bp.jdbc.framework.context.BPJdbcContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which cache of an area a query goes to, and which entries an update evicts; no server needed.
 */
class CacheRulesTest {

    @BeforeAll
    static void define() {
        define("t6rules", "all", "t6_a,t6_b", true);
        define("t6rules", "any", "t6_a,t6_c", false);
        define("t6star", "star", "*", false);
        define("t6star", "later", "t6_a", false);
        define("t6late", "first", "t6_a", false);
        define("t6late", "star", "*", false);
    }

    private static void define(String area, String type, String tables, boolean allMatch) {
        BPJdbcContext.getInstance().getCacheDefineStore().putCacheDefine(area + type,
                new CacheDefineVO().setCacheName(area).setType(type).setTables(tables).setAllMatchTable(allMatch));
    }

    private static String cacheOf(JdbcSessionCacheManager manager, String sql) {
        Cache cache = manager.getCacheBySelectSql(sql);
        return cache == null ? null : cache.getName();
    }

    @Test
    void queryGoesToTheFirstDefinitionItsTablesMatch() {
        JdbcSessionCacheManager rules = JdbcSessionCacheManager.newInstance("t6rules", "mysql");
        assertEquals("t6rules::all", cacheOf(rules, "select * from t6_a a join T6_B b on a.id = b.id"));
        assertEquals("t6rules::any", cacheOf(rules, "select * from t6_a a join t6_c c on a.id = c.id"));
        assertEquals("t6rules::any", cacheOf(rules, "select * from t6_c where id in (select id from t6_d)"));
        assertNull(cacheOf(rules, "select * from t6_d"));

        JdbcSessionCacheManager star = JdbcSessionCacheManager.newInstance("t6star", "mysql");
        assertEquals("t6star::star", cacheOf(star, "select * from t6_a"));
        assertEquals("t6star::star", cacheOf(star, "select * from t6_x"));
        // "*" takes everything only as the first definition of its area.
        JdbcSessionCacheManager late = JdbcSessionCacheManager.newInstance("t6late", "mysql");
        assertNull(cacheOf(late, "select * from t6_x"));
        assertNull(JdbcSessionCacheManager.newInstance("t6none", "mysql").getCacheBySelectSql("select * from t6_a"));
    }

    @Test
    void definitionsOfTwoAreasLoadInOrderWithinEachArea(@TempDir Path dir) {
        CacheXmlService file = new CacheXmlService();
        file.setXmlFilePath(dir.resolve("bp-jdbc-cache-tables.xml").toString());
        file.saveListCover(new ArrayList<>(List.of(
                new CacheDefineVO().setCacheName("t6x").setType("late").setTables("t6_a").setOrder(2).setAllMatchTable(false),
                new CacheDefineVO().setCacheName("t6y").setType("other").setTables("t6_a").setOrder(5).setAllMatchTable(false),
                new CacheDefineVO().setCacheName("t6x").setType("first").setTables("t6_a").setOrder(1).setAllMatchTable(false))));
        List<String> loaded = new ArrayList<>();
        file.getAll().forEach(define -> loaded.add(define.getFullCacheName()));
        assertEquals(List.of("t6x::first", "t6x::late", "t6y::other"), loaded);
    }

    @Test
    void updateEvictsTheEntriesOfTheTablesItChanges() {
        JdbcSessionCacheManager rules = JdbcSessionCacheManager.newInstance("t6rules", "mysql");
        String ab = "select * from t6_a a join t6_b b on a.id = b.id";
        String c = "select * from t6_c where id = 1";
        String ac = "select * from t6_a a join t6_c c on a.id = c.id";
        for (String sql : List.of(ab, c, ac)) {
            rules.put(sql, null, new ArrayList<>(List.of(sql)));
        }
        assertEquals(List.of(c), rules.get(c, null));

        rules.clearCache("update t6_c set name = 'x' where id = 2");
        assertNull(rules.get(c, null));
        assertNull(rules.get(ac, null));
        assertEquals(List.of(ab), rules.get(ab, null));

        rules.clearCache("delete from t6_d where id = 1");
        assertEquals(List.of(ab), rules.get(ab, null));
        rules.clearCache("INSERT INTO t6_b (id) values (1)");
        assertNull(rules.get(ab, null));
    }
}
