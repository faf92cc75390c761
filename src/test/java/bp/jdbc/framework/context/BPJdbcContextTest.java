/*
 * Starts stores in the shared BPJdbcContext from datasource files written by
 * TestDb.writeDatasourceFile, or from lists of entries. Each test uses its own store names so they
 * do not collide. The checks cover availability probing, profiles, encrypted passwords, duplicate
 * names, missing files, pool settings and run-time changes to the registry. One test creates and
 * drops a database user, so the test account needs the rights to do that.
 */
package bp.jdbc.framework.context;

import bp.jdbc.framework.ConnectionException;
import bp.jdbc.framework.DataSourceManager;
import bp.jdbc.framework.DataSourceNotFoundException;
import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.processor.OneResultProcessor;
import com.alibaba.druid.pool.DruidDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Startup from datasource files as the CLI writes them, and the data source registry at run time.
 */
class BPJdbcContextTest {
    @TempDir
    Path dir;

    /**
     * Both are singletons, so stores started here stay visible to other test classes in the same
     * JVM.
     */
    private final BPJdbcContext context = BPJdbcContext.getInstance();
    private final DataSourceStoreManager stores = DataSourceStoreManager.getInstance();

    /** An entry on a port where nothing listens. */
    private static DataSourceVO unreachable(String name) {
        // Only the URL differs from a working entry, so it registers but probes as unavailable.
        return TestDb.dataSource(name).setUrl("jdbc:mysql://127.0.0.1:9/test");
    }

    private static BPJdbcProperties properties() {
        // The banner is off by default in these tests; only the first test passes fresh properties
        // so that it prints.
        return new BPJdbcProperties().setBanner(false);
    }

    @Test
    void startsFromFilePrintsBannerAndMarksUnreachableSource() {
        String path = TestDb.writeDatasourceFile(dir, null, false, TestDb.dataSource("platform"), unreachable("down"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Fresh BPJdbcProperties leave the banner on, and System.out is swapped so the banner
            // can be read.
            context.init(path, "files", new BPJdbcProperties());
        } finally {
            System.setOut(out);
        }
        // The banner shows the real version, with its placeholder replaced.
        assertTrue(printed.toString().contains(BPJdbcContext.BP_JDBC_VERSION));
        assertFalse(printed.toString().contains(BPJdbcContext.VAR_BP_JDBC_VERSION));
        assertTrue(context.isInitialized("files"));
        assertTrue(context.isDataSourceAvailable("files", "platform"));
        assertFalse(context.isDataSourceAvailable("files", "down"));
        // True because "down" failed its probe.
        assertTrue(context.exitsUnavailableDataSource("files"));

        // The same file can also start the default store.
        context.initDefault(path, properties());
        assertTrue(context.isDataSourceAvailable(DataSourceStoreManager.DEFAULT_STORE_NAME, "platform"));
    }

    @Test
    void profileReadsItsOwnFile() {
        // With profile "dev" the file written is bp-jdbc-datasource-dev.xml, so the returned plain
        // path does not exist and init must add the profile itself.
        String path = TestDb.writeDatasourceFile(dir, "dev", false, TestDb.dataSource("devSource"));
        assertFalse(Files.exists(Path.of(path)));
        BPJdbcProperties properties = properties();
        properties.setProfilesActive("dev");
        context.init(path, "profiled", properties);
        assertTrue(context.isDataSourceAvailable("profiled", "devSource"));
    }

    @Test
    void encryptedStartupRewritesPlaintextPasswordAndConnects() throws Exception {
        try (Connection root = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
             Statement statement = root.createStatement()) {
            // This needs the test account's rights; the user can only read.
            statement.executeUpdate("CREATE USER IF NOT EXISTS jdbc_user IDENTIFIED BY 'jdbc_secret'");
            statement.executeUpdate("GRANT SELECT ON *.* TO jdbc_user");
        }
        try {
            String path = TestDb.writeDatasourceFile(dir, null, false,
                    TestDb.dataSource("secured").setUsername("jdbc_user").setPassword("jdbc_secret"));
            // The file is written in plain text. Starting with setEncrypted(true) rewrites it so
            // the password is gone, and the query then proves the stored value still logs in.
            assertTrue(Files.readString(Path.of(path)).contains("jdbc_secret"));
            context.init(path, "encrypted", properties().setEncrypted(true));
            assertFalse(Files.readString(Path.of(path)).contains("jdbc_secret"));
            assertTrue(context.isDataSourceAvailable("encrypted", "secured"));
            OneResultProcessor.Result user = JdbcManager.newInstance("secured", "encrypted")
                    .executeQuery("SELECT CURRENT_USER()", new OneResultProcessor());
            // CURRENT_USER() returns "user@host", so only the user part is compared.
            assertTrue(user.getValue().toString().startsWith("jdbc_user@"));
        } finally {
            try (Connection root = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD)) {
                root.createStatement().executeUpdate("DROP USER IF EXISTS jdbc_user");
            }
        }
    }

    @Test
    void listStartupRefusesDuplicateNamesAndMissingFileLeavesStoreDown() {
        context.initDefault(List.of(TestDb.dataSource("platform")), properties());
        assertTrue(context.isDataSourceAvailable(DataSourceStoreManager.DEFAULT_STORE_NAME, "platform"));

        // "a" appears at positions 0 and 2; the start fails and the message ends with the repeated
        // name.
        List<DataSourceVO> twice = Arrays.asList(TestDb.dataSource("a"), TestDb.dataSource("b"), TestDb.dataSource("a"));
        DataSourceNameRepeatException e = assertThrows(DataSourceNameRepeatException.class,
                () -> context.init(twice, "twice", properties()));
        assertTrue(e.getMessage().endsWith(": a"));

        // Store "missing" is started first from a valid file. Starting it again from a path that
        // does not exist leaves it not initialized, and queries through "kept" fail with a message
        // that points to BPJdbcContext.init.
        context.init(TestDb.writeDatasourceFile(dir, null, false, TestDb.dataSource("kept")), "missing", properties());
        context.init(dir.resolve("none.xml").toString(), "missing", properties());
        assertFalse(context.isInitialized("missing"));
        DaoException down = assertThrows(DaoException.class, () -> JdbcManager.newInstance("kept", "missing").executeQueryCount("SELECT 1"));
        assertTrue(down.getMessage().contains("BPJdbcContext.init"), down.getMessage());
    }

    @Test
    void poolTakesTheEntrysSettings() {
        // The entry carries its settings as strings, so "700" and "3" must come back as numbers.
        // The log-stats interval of 0 and the max wait of 10000 are not set on the entry.
        DruidDataSource pool = DataSourceManager.createDataSource(TestDb.dataSource("tuned")
                .setTimeBetweenConnectErrorMillis("700").setMaxActive("3"));
        assertEquals(700, pool.getTimeBetweenConnectErrorMillis());
        assertEquals(0, pool.getTimeBetweenLogStatsMillis());
        assertEquals(3, pool.getMaxActive());
        assertEquals(10000, pool.getMaxWait());
        // This pool was never registered in a store, so the test closes it itself.
        pool.close();
    }

    @Test
    void registryAddsFindsListsRemovesAndReprobes() {
        // The store starts with one entry that cannot be reached.
        context.init(List.of(unreachable("first")), "registry", properties());
        assertFalse(context.isDataSourceAvailable("registry", "first"));

        // putDataSource adds to a store that is already running. Availability is only probed again
        // by reloadDataSourceAvailable.
        stores.putDataSource("registry", TestDb.dataSource("added"));
        assertEquals(TestDb.URL, stores.getDataSourceVO("added", "registry").getUrl());
        assertNotNull(stores.getDataSource("added", "registry"));
        assertTrue(stores.getEnabledDataSourceNames("registry").containsAll(List.of("first", "added")));
        context.reloadDataSourceAvailable("registry");
        assertTrue(context.isDataSourceAvailable("registry", "added"));

        DruidDataSource replaced = stores.getDataSource("first", "registry");
        // Putting an entry under a name that already exists closes the old pool, and reloading
        // just that name marks it available.
        stores.putDataSource("registry", TestDb.dataSource("first"));
        assertTrue(replaced.isClosed());
        context.reloadDataSourceAvailable("registry", "first");
        assertTrue(context.isDataSourceAvailable("registry", "first"));
        DruidDataSource enabled = stores.getDataSource("first", "registry");
        // A disabled entry closes the pool it replaces and leaves no pool under that name.
        stores.putDataSource("registry", TestDb.dataSource("first").setDisabled(true));
        assertTrue(enabled.isClosed());
        assertFalse(stores.getDataSources("registry").containsKey("first"));

        DruidDataSource removed = stores.getDataSource("added", "registry");
        // After removal, looking up the entry throws DataSourceNotFoundException and probing it
        // throws ConnectionException.
        stores.removeDataSource("registry", "added");
        assertTrue(removed.isClosed());
        assertFalse(stores.getEnabledDataSourceNames("registry").contains("added"));
        assertThrows(DataSourceNotFoundException.class, () -> stores.getDataSourceVO("added", "registry"));
        assertThrows(ConnectionException.class, () -> context.isDataSourceAvailable("registry", "added"));
    }
}
