package bp.jdbc.framework;

import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.devtool.BPJdbcDevTool;
import bp.jdbc.framework.devtool.GenProperties;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The tests' database: URL, user and password come from the system properties bp.test.url,
 * bp.test.user, bp.test.password or the environment variables BP_TEST_URL, BP_TEST_USER,
 * BP_TEST_PASSWORD, and default to the machine's MariaDB.
 */
public final class TestDb {
    public static final String URL = setting("bp.test.url", "BP_TEST_URL", "jdbc:mysql://127.0.0.1:3306/test");
    public static final String USER = setting("bp.test.user", "BP_TEST_USER", "root");
    public static final String PASSWORD = setting("bp.test.password", "BP_TEST_PASSWORD", "");

    private TestDb() {
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** A data source entry as the CLI's mc writes it, pointed at the tests' database. */
    public static DataSourceVO dataSource(String name) {
        return new DataSourceVO().setName(name).setDbType("mysql").setDriverClassName("com.mysql.cj.jdbc.Driver")
                .setFieldConvertStrategy(CamelHumpFieldConvertStrategy.class.getName())
                .setUrl(URL).setUsername(USER).setPassword(PASSWORD).setDisabled(false);
    }

    /** Writes bp-jdbc-datasource[-profile].xml into dir with the devtool that mc uses, and returns its path without the profile. */
    public static String writeDatasourceFile(Path dir, String profile, boolean encrypted, DataSourceVO... dataSources) {
        BPJdbcDevTool.genDataSourceConfigFiles(new GenProperties().setEncrypted(encrypted).resourcesPath(dir.toString())
                .profiles(profile).genCacheConfigFile(false).dataSourceVOs(dataSources));
        return dir.resolve("bp-jdbc-datasource.xml").toString();
    }

    /** Starts the default store once per JVM from a datasource file holding "platform". */
    public static synchronized void start() {
        if (BPJdbcContext.getInstance().isInitialized(DataSourceStoreManager.DEFAULT_STORE_NAME)) {
            return;
        }
        try {
            Path dir = Files.createTempDirectory("bp-jdbc-test");
            BPJdbcProperties properties = new BPJdbcProperties().setBanner(false);
            properties.setLogSql(true);
            BPJdbcContext.getInstance().initDefault(writeDatasourceFile(dir, null, false, dataSource("platform")), properties);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
