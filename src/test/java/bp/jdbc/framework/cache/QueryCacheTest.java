/*
 * Checks the query cache of a default store started with useCache = true under the profile
 * "querycache". start writes the datasource file into a temp dir and the cache files into the
 * classpath; "business" covers cache_item and "basedoc" covers cache_doc. stop removes those
 * classpath files and the tables. Tests change rows through behindTheBack, which goes around the
 * framework. An old value coming back therefore shows a cache hit, and a new value shows a
 * database read or an eviction. The tests share cache_item and the cache, so each one keys its
 * queries on its own ids or SQL text.
 */
package bp.jdbc.framework.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.JdbcSession;
import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.context.DataSourceFileNotFoundException;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.devtool.BPJdbcDevTool;
import bp.jdbc.framework.devtool.GenProperties;
import bp.jdbc.framework.devtool.vo.CacheProperty;
import bp.jdbc.framework.processor.OneColumnProcessor;
import bp.pub.util.FileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query cache on a store started with useCache = true and the cache files written as mc -c
 * writes them: cache_item is cached in "business", cache_other in no cache.
 */
class QueryCacheTest {
    /**
     * Serves both as the file-name suffix for the generated files and as the active profile passed
     * to init.
     */
    private static final String PROFILE = "querycache";
    /**
     * The id is bound as a parameter; the cached key records the SQL with the value written in, as
     * the check on getSqlList shows.
     */
    private static final String SELECT = "select name from cache_item where id = ?";
    /**
     * The full cache name of the "business" definition, set in start once the platform entry's
     * cache name is known.
     */
    private static String business;
    /**
     * The path returned by writeDatasourceFile, without the profile, which init pairs with the
     * active profile.
     */
    private static String configPath;

    @BeforeAll
    static void start() throws Exception {
        DataSourceVO platform = TestDb.dataSource("platform");
        Path dir = Files.createTempDirectory("querycache");
        configPath = TestDb.writeDatasourceFile(dir, PROFILE, false, platform);
        // Both definitions are named after the platform entry's own cache name, which also
        // prefixes the value kept in business.
        String cacheName = platform.getCacheName();
        // genDataSourceConfigFile(false) writes only the cache files, and it writes them to the
        // classpath under the profile. stop deletes them there.
        BPJdbcDevTool.genDataSourceConfigFiles(new GenProperties().resourcesPath("classpath").profiles(PROFILE)
                .genDataSourceConfigFile(false).cacheProperties(new CacheProperty().setName(cacheName)
                        .setMaxElementsInMemory(1000).setEternal(false).setCacheDefineVOs(
                                new CacheDefineVO().setCacheName(cacheName).setType("business").setTables("cache_item")
                                        .setOrder(1).setAllMatchTable(false),
                                new CacheDefineVO().setCacheName(cacheName).setType("basedoc").setTables("cache_doc")
                                        .setOrder(2).setAllMatchTable(true))));
        business = cacheName + "::business";

        // A start without the cache-tables file of its profile fails before anything else runs.
        assertThrows(DataSourceFileNotFoundException.class, () -> init("cachenone"));
        // Started with the right profile, the store registers under the name "default".
        init(PROFILE);
        assertTrue(BPJdbcContext.getInstance().isInitialized("default"));
        // Tables are dropped first so that rows left over from an earlier run cannot break the
        // create statements or the expected values.
        behindTheBack("drop table if exists cache_item, cache_other",
                "create table cache_item (id int primary key, name varchar(20))",
                "create table cache_other (id int primary key, name varchar(20))",
                "insert into cache_item values (1, 'a'), (2, 'b'), (3, 'c')", "insert into cache_other values (1, 'a')");
    }

    private static void init(String profile) {
        BPJdbcProperties properties = new BPJdbcProperties().setBanner(false);
        properties.setUseCache(true);
        properties.setProfilesActive(profile);
        BPJdbcContext.getInstance().initDefault(configPath, properties);
    }

    @AfterAll
    static void stop() throws Exception {
        behindTheBack("drop table if exists cache_item, cache_other");
        Files.deleteIfExists(FileUtil.getFile("classpath:bp-jdbc-cache-tables-" + PROFILE + ".xml").toPath());
        Files.deleteIfExists(FileUtil.getFile("classpath:bp-jdbc-ehcache-" + PROFILE + ".xml").toPath());
    }

    /** Runs statements on a pooled connection, past the framework and its cache. */
    private static void behindTheBack(String... sqls) throws Exception {
        // A pooled connection from the data source "platform" of store "default";
        // try-with-resources hands it back even if a statement fails.
        try (Connection connection = DataSourceStoreManager.getInstance().getDataSource("platform", "default").getConnection();
             Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    private static List<?> query(String sql, Object id) throws Exception {
        JdbcManager manager = JdbcManager.newInstance("platform", "default");
        try {
            // OneColumnProcessor yields a list with the first column of each row.
            return manager.executeQuery(sql, SqlParameter.create(id), new OneColumnProcessor());
        } finally {
            // The manager is released in finally, whether the query succeeds or fails.
            manager.release();
        }
    }

    private static JdbcSessionCacheManager cache() {
        // This pool is looked up with the store name first and the data source second.
        return JdbcSessionCacheManagerPool.getJdbcSessionCacheManager("default", "platform");
    }

    @Test
    void secondQueryIsAnsweredFromTheCacheUntilAnUpdateEvictsIt() throws Exception {
        // The first run reads the database and stores the result in "business".
        assertEquals(List.of("a"), query(SELECT, 1));
        // The cache runs with the settings written for it, not with the default cache's.
        assertEquals(1000, cache().getCacheByName(business).getCacheConfiguration().getMaxEntriesLocalHeap());
        assertEquals(120, cache().getCacheByName(business).getCacheConfiguration().getTimeToIdleSeconds());
        assertTrue(cache().getSqlList(business).contains("select name from cache_item where id = 1"));
        // The row changes to "x" without the cache knowing, so the next query still answers "a".
        behindTheBack("update cache_item set name = 'x' where id = 1");
        assertEquals(List.of("a"), query(SELECT, 1));

        JdbcManager manager = JdbcManager.newInstance("platform", "default");
        try {
            // This framework update changes row 3, yet it still clears the cached id = 1 query,
            // because the eviction goes by table, not by row.
            manager.executeUpdate("update cache_item set name = ? where id = ?", SqlParameter.create("y", 3));
        } finally {
            manager.release();
        }
        assertFalse(cache().getSqlList(business).contains("select name from cache_item where id = 1"));
        // The entry is gone, so the read reaches the database and sees the "x" written behind the
        // back.
        assertEquals(List.of("x"), query(SELECT, 1));
    }

    @Test
    void unlistedTableIsNotCached() throws Exception {
        // cache_other is listed in no definition, so no cache is found for it, and a change made
        // behind the back shows at once.
        assertEquals(List.of("a"), query("select name from cache_other where id = ?", 1));
        assertNull(cache().getCacheBySelectSql("select name from cache_other where id = 1"));
        behindTheBack("update cache_other set name = 'z' where id = 1");
        assertEquals(List.of("z"), query("select name from cache_other where id = ?", 1));
    }

    @Test
    void disabledCacheOnSessionOrDaoReadsTheDatabase() throws Exception {
        // The extra "and 1 = 1" gives a cache key that no other test uses; the query caches "b".
        assertEquals(List.of("b"), query("select name from cache_item where id = ? and 1 = 1", 2));
        behindTheBack("update cache_item set name = 'c' where id = 2");
        // The literal form of the SQL that was just cached.
        String sql = "select name from cache_item where id = 2 and 1 = 1";

        JdbcSession session = new JdbcSession("platform", "default");
        // With the cache disabled, the session reads "c" from the database.
        session.disableCache(true);
        assertEquals(List.of("c"), session.executeQuery(sql, new OneColumnProcessor()));
        session.release();

        BaseDao dao = new BaseDao("platform", "default");
        // The same holds for a BaseDao with its cache disabled.
        dao.disableCache(true);
        assertEquals(List.of("c"), dao.executeQuery(sql, new OneColumnProcessor()));
        // A normal query still gets the stale "b", so disabling the cache on one session or DAO
        // neither cleared nor refreshed the shared entry.
        assertEquals(List.of("b"), query("select name from cache_item where id = ? and 1 = 1", 2));
    }
}
