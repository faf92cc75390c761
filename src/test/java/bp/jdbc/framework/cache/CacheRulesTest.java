/*
 * Checks, with no database, how JdbcSessionCacheManager picks the cache of an area for a select
 * and which cached entries a write statement clears. The @BeforeAll step puts six cache
 * definitions for three areas into the shared BPJdbcContext cache-define store. The tests then
 * build a manager per area and compare cache names of the form "area::type". One test instead
 * saves definitions through CacheXmlService into a JUnit temp file and checks the order in which
 * they load back.
 */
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
        // In "cacherules", "all" needs every table of a query listed, while "any" needs only one
        // of them.
        define("cacherules", "all", "cache_a,cache_b", true);
        define("cacherules", "any", "cache_a,cache_c", false);
        // "cachestar" and "cachelate" hold the same two kinds of definition in opposite order, so
        // the tests can compare a "*" entry placed first with one placed second.
        define("cachestar", "star", "*", false);
        define("cachestar", "later", "cache_a", false);
        define("cachelate", "first", "cache_a", false);
        define("cachelate", "star", "*", false);
    }

    private static void define(String area, String type, String tables, boolean allMatch) {
        // The store key is area and type run together, for example "cacherulesall", so all six
        // calls use distinct keys.
        BPJdbcContext.getInstance().getCacheDefineStore().putCacheDefine(area + type,
                new CacheDefineVO().setCacheName(area).setType(type).setTables(tables).setAllMatchTable(allMatch));
    }

    private static String cacheOf(JdbcSessionCacheManager manager, String sql) {
        Cache cache = manager.getCacheBySelectSql(sql);
        // A query that matches no definition gets a null cache, and it is reported as a null name
        // so assertNull can express "not cached".
        return cache == null ? null : cache.getName();
    }

    @Test
    void queryGoesToTheFirstDefinitionItsTablesMatch() {
        JdbcSessionCacheManager rules = JdbcSessionCacheManager.newInstance("cacherules", "mysql");
        // cache_a and CACHE_B are both listed in "all", so the first definition matches even
        // though one table name is in upper case.
        assertEquals("cacherules::all", cacheOf(rules, "select * from cache_a a join CACHE_B b on a.id = b.id"));
        // "all" fails because cache_c is not among its tables, so the query falls through to
        // "any", which cache_a satisfies.
        assertEquals("cacherules::any", cacheOf(rules, "select * from cache_a a join cache_c c on a.id = c.id"));
        // cache_d in the subquery is listed nowhere, but "any" only needs cache_c.
        assertEquals("cacherules::any", cacheOf(rules, "select * from cache_c where id in (select id from cache_d)"));
        assertNull(cacheOf(rules, "select * from cache_d"));

        JdbcSessionCacheManager star = JdbcSessionCacheManager.newInstance("cachestar", "mysql");
        assertEquals("cachestar::star", cacheOf(star, "select * from cache_a"));
        assertEquals("cachestar::star", cacheOf(star, "select * from cache_x"));
        // "*" takes everything only as the first definition of its area.
        JdbcSessionCacheManager late = JdbcSessionCacheManager.newInstance("cachelate", "mysql");
        assertNull(cacheOf(late, "select * from cache_x"));
        // An area with no definitions at all gives no cache.
        assertNull(JdbcSessionCacheManager.newInstance("cachenone", "mysql").getCacheBySelectSql("select * from cache_a"));
    }

    @Test
    void definitionsOfTwoAreasLoadInOrderWithinEachArea(@TempDir Path dir) {
        CacheXmlService file = new CacheXmlService();
        file.setXmlFilePath(dir.resolve("bp-jdbc-cache-tables.xml").toString());
        // Saved in the order 2, 5, 1; the expected load order below is sorted by order within each
        // area: cachex::first, cachex::late, then cachey::other.
        file.saveListCover(new ArrayList<>(List.of(
                new CacheDefineVO().setCacheName("cachex").setType("late").setTables("cache_a").setOrder(2).setAllMatchTable(false),
                new CacheDefineVO().setCacheName("cachey").setType("other").setTables("cache_a").setOrder(5).setAllMatchTable(false),
                new CacheDefineVO().setCacheName("cachex").setType("first").setTables("cache_a").setOrder(1).setAllMatchTable(false))));
        List<String> loaded = new ArrayList<>();
        file.getAll().forEach(define -> loaded.add(define.getFullCacheName()));
        assertEquals(List.of("cachex::first", "cachex::late", "cachey::other"), loaded);
    }

    @Test
    void updateEvictsTheEntriesOfTheTablesItChanges() {
        JdbcSessionCacheManager rules = JdbcSessionCacheManager.newInstance("cacherules", "mysql");
        String ab = "select * from cache_a a join cache_b b on a.id = b.id";
        String c = "select * from cache_c where id = 1";
        String ac = "select * from cache_a a join cache_c c on a.id = c.id";
        for (String sql : List.of(ab, c, ac)) {
            // Each entry caches a list holding its own SQL, so a later get shows which entry
            // survived. ab lands in "all", and c and ac land in "any".
            rules.put(sql, null, new ArrayList<>(List.of(sql)));
        }
        assertEquals(List.of(c), rules.get(c, null));

        // Both c and ac read cache_c, so both go. ab reads only cache_a and cache_b and stays.
        rules.clearCache("update cache_c set name = 'x' where id = 2");
        assertNull(rules.get(c, null));
        assertNull(rules.get(ac, null));
        assertEquals(List.of(ab), rules.get(ab, null));

        // cache_d belongs to no definition, so nothing is evicted.
        rules.clearCache("delete from cache_d where id = 1");
        assertEquals(List.of(ab), rules.get(ab, null));
        // An upper-case INSERT on cache_b still evicts ab.
        rules.clearCache("INSERT INTO cache_b (id) values (1)");
        assertNull(rules.get(ab, null));
    }
}
