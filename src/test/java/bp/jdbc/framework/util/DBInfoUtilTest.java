/*
 * Tests DBInfoUtil, which reads table names, column details and column comments from database
 * metadata and from SQL text parsed with Druid. Before all tests a second context registers store
 * infostore with data source infods, then info_user, info_order and a table in a separate database
 * are created through the default platform store; after all tests they are dropped. Each utility
 * is called both by data source and store name and by pool object, and both ways must give the
 * same answers.
 */
package bp.jdbc.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.JdbcManager;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DBInfoUtil on tables the test creates, through the default store and through a second store
 * "infostore" holding the data source "infods".
 */
class DBInfoUtilTest {
    private static final String JOIN = "select i.id, i.user_name, o.amount from info_user i join info_order o on o.user_id = i.id";

    @BeforeAll
    static void start() throws Exception {
        TestDb.start();
        // The extra connect property on infods lets a test check that the pool kept the properties
        // it was given.
        BPJdbcContext.getInstance().init(List.of(TestDb.dataSource("infods").setConnectProperties("connectTimeout=5000")), "infostore", new BPJdbcProperties().setBanner(false));
        update("drop table if exists info_user, info_order",
                "create table info_user (id int primary key comment 'User id', user_name varchar(20) not null comment 'Login name',"
                        + " note varchar(50))",
                "create table info_order (id int primary key, user_id int, amount decimal(10,2))",
                "create database if not exists info_elsewhere", "create table if not exists info_elsewhere.info_far (id int)");
    }

    @AfterAll
    static void stop() throws Exception {
        update("drop table if exists info_user, info_order", "drop database if exists info_elsewhere");
    }

    private static void update(String... sqls) throws Exception {
        // A fresh JdbcManager on the default store; releasing it in finally frees it even when a
        // statement fails.
        JdbcManager manager = JdbcManager.newInstance("platform", "default");
        try {
            for (String sql : sqls) {
                manager.executeUpdate(sql);
            }
        } finally {
            manager.release();
        }
    }

    @Test
    void tableNamesFromMetadataAndFromSql() {
        // info_elsewhere.info_far lies in another database and is not listed.
        DruidDataSource pool = DataSourceStoreManager.getInstance().getDataSource("infods", "infostore");
        // Names matching the LIKE pattern come back as info_order then info_user, from the current
        // database only.
        assertEquals(List.of("info_order", "info_user"), DBInfoUtil.getTableNames("infods", "infostore", "info_%"));
        assertEquals(List.of("info_order", "info_user"), DBInfoUtil.getTableNames(pool, "info_%"));
        // Without a pattern every table of the default store is listed.
        assertTrue(DBInfoUtil.getTableNames("platform", "default").contains("info_user"));
        assertEquals("5000", pool.getConnectProperties().getProperty("connectTimeout"));

        // From SQL, tables come in the order they appear in the statement; the dialect is taken
        // from the data source or given by name.
        assertEquals(List.of("info_user", "info_order"), DBInfoUtil.getTableNamesBySql(JOIN, "infods", "infostore"));
        assertEquals(List.of("info_user", "info_order"), DBInfoUtil.getTableNamesBySql(JOIN, "mysql"));
        List<String> cols = DBInfoUtil.getTableColsBySql(JOIN, "infods", "infostore").stream()
                .map(TableStat.Column::getFullName).collect(Collectors.toList());
        // Columns come as table.column, with the aliases i and o resolved to their tables.
        assertEquals(List.of("info_user.id", "info_user.user_name", "info_order.amount"), cols);
        // Text that cannot be parsed raises a RuntimeException.
        assertThrows(RuntimeException.class, () -> DBInfoUtil.getTableNamesBySql("select from where", "mysql"));
        assertInstanceOf(OracleSchemaStatVisitor.class, DBInfoUtil.getSchemaStatVisitor("oracle"));
    }

    @Test
    void tableFieldsWithTheirComments() {
        // The upper-case name still finds info_user, and the keys keep the columns' declared
        // order.
        Record<String, Record> fields = DBInfoUtil.getTableFields("infods", "infostore", "INFO_USER");
        assertEquals(List.of("id", "user_name", "note"), List.copyOf(fields.keySet()));
        assertEquals("Login name", fields.get("user_name").getString("label"));
        // A column without a comment has an empty label, not null.
        assertEquals("", fields.get("note").getString("label"));

        DruidDataSource pool = DataSourceStoreManager.getInstance().getDataSource("platform", "default");
        Record<String, Record> byPool = DBInfoUtil.getTableFields(pool, "info_user");
        assertEquals("User id", byPool.get("id").getString("label"));
        assertEquals("id", byPool.get("id").getString("field"));
        // An unknown table gives an empty result instead of an error.
        assertTrue(DBInfoUtil.getTableFields(pool, "info_none").isEmpty());
        // A name containing a semicolon is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DBInfoUtil.getTableFields("infods", "infostore", "info_user;drop"));
    }

    @Test
    void fieldsOfAQuery() {
        // Fields of a query come in select-list order, with type, size and nullability from their
        // tables.
        List<DBInfoUtil.TableFieldInfo> infos = DBInfoUtil.getTableFieldsBySql(JOIN, "infods", "infostore");
        assertEquals(List.of("id", "user_name", "amount"),
                infos.stream().map(DBInfoUtil.TableFieldInfo::getField).collect(Collectors.toList()));
        DBInfoUtil.TableFieldInfo name = infos.get(1);
        assertEquals("VARCHAR", name.getDataTypeName());
        // user_name is declared not null, so nulls are reported as not allowed.
        assertFalse(name.getIsAllowNull().booleanValue());
        DBInfoUtil.TableFieldInfo amount = infos.get(2);
        // decimal(10,2) gives length 10 and degree 2, the digits after the point.
        assertEquals(10, amount.getLength());
        assertEquals(2, amount.getDegree());
        assertTrue(amount.getIsAllowNull().booleanValue());
    }
}
