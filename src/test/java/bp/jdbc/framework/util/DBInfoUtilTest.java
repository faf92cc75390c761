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
 * "t6store" holding the data source "t6ds".
 */
class DBInfoUtilTest {
    private static final String JOIN = "select i.id, i.user_name, o.amount from t6_i_user i join t6_i_order o on o.user_id = i.id";

    @BeforeAll
    static void start() throws Exception {
        TestDb.start();
        BPJdbcContext.getInstance().init(List.of(TestDb.dataSource("t6ds").setConnectProperties("connectTimeout=5000")), "t6store", new BPJdbcProperties().setBanner(false));
        update("drop table if exists t6_i_user, t6_i_order",
                "create table t6_i_user (id int primary key comment 'User id', user_name varchar(20) not null comment 'Login name',"
                        + " note varchar(50))",
                "create table t6_i_order (id int primary key, user_id int, amount decimal(10,2))",
                "create database if not exists t6_i_elsewhere", "create table if not exists t6_i_elsewhere.t6_i_far (id int)");
    }

    @AfterAll
    static void stop() throws Exception {
        update("drop table if exists t6_i_user, t6_i_order", "drop database if exists t6_i_elsewhere");
    }

    private static void update(String... sqls) throws Exception {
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
        // t6_i_elsewhere.t6_i_far lies in another database and is not listed.
        DruidDataSource pool = DataSourceStoreManager.getInstance().getDataSource("t6ds", "t6store");
        assertEquals(List.of("t6_i_order", "t6_i_user"), DBInfoUtil.getTableNames("t6ds", "t6store", "t6_i_%"));
        assertEquals(List.of("t6_i_order", "t6_i_user"), DBInfoUtil.getTableNames(pool, "t6_i_%"));
        assertTrue(DBInfoUtil.getTableNames("platform", "default").contains("t6_i_user"));
        assertEquals("5000", pool.getConnectProperties().getProperty("connectTimeout"));

        assertEquals(List.of("t6_i_user", "t6_i_order"), DBInfoUtil.getTableNamesBySql(JOIN, "t6ds", "t6store"));
        assertEquals(List.of("t6_i_user", "t6_i_order"), DBInfoUtil.getTableNamesBySql(JOIN, "mysql"));
        List<String> cols = DBInfoUtil.getTableColsBySql(JOIN, "t6ds", "t6store").stream()
                .map(TableStat.Column::getFullName).collect(Collectors.toList());
        assertEquals(List.of("t6_i_user.id", "t6_i_user.user_name", "t6_i_order.amount"), cols);
        assertThrows(RuntimeException.class, () -> DBInfoUtil.getTableNamesBySql("select from where", "mysql"));
        assertInstanceOf(OracleSchemaStatVisitor.class, DBInfoUtil.getSchemaStatVisitor("oracle"));
    }

    @Test
    void tableFieldsWithTheirComments() {
        Record<String, Record> fields = DBInfoUtil.getTableFields("t6ds", "t6store", "T6_I_USER");
        assertEquals(List.of("id", "user_name", "note"), List.copyOf(fields.keySet()));
        assertEquals("Login name", fields.get("user_name").getString("label"));
        assertEquals("", fields.get("note").getString("label"));

        DruidDataSource pool = DataSourceStoreManager.getInstance().getDataSource("platform", "default");
        Record<String, Record> byPool = DBInfoUtil.getTableFields(pool, "t6_i_user");
        assertEquals("User id", byPool.get("id").getString("label"));
        assertEquals("id", byPool.get("id").getString("field"));
        assertTrue(DBInfoUtil.getTableFields(pool, "t6_i_none").isEmpty());
        assertThrows(IllegalArgumentException.class, () -> DBInfoUtil.getTableFields("t6ds", "t6store", "t6_i_user;drop"));
    }

    @Test
    void fieldsOfAQuery() {
        List<DBInfoUtil.TableFieldInfo> infos = DBInfoUtil.getTableFieldsBySql(JOIN, "t6ds", "t6store");
        assertEquals(List.of("id", "user_name", "amount"),
                infos.stream().map(DBInfoUtil.TableFieldInfo::getField).collect(Collectors.toList()));
        DBInfoUtil.TableFieldInfo name = infos.get(1);
        assertEquals("VARCHAR", name.getDataTypeName());
        assertFalse(name.getIsAllowNull().booleanValue());
        DBInfoUtil.TableFieldInfo amount = infos.get(2);
        assertEquals(10, amount.getLength());
        assertEquals(2, amount.getDegree());
        assertTrue(amount.getIsAllowNull().booleanValue());
    }
}
