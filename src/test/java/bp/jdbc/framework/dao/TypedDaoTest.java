/*
 * Registers two extra named data sources in BPJdbcContext and runs the same EoUserDao operations
 * through a proxy from DaoLocator and through the EoUserDaoImpl class. eoother points at a second
 * database, eo_other, created once for the class and dropped at the end, and eoplain names its own
 * field convert strategy. Each test recreates eo_user in both databases. The tests also check that
 * setDs moves a DAO's writes to another database and where each BaseDao gets its field convert
 * strategy.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.DefaultFieldConvertStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.dao.eo.EoPage;
import bp.jdbc.framework.dao.eo.EoUser;
import bp.jdbc.framework.dao.eo.EoUserDao;
import bp.jdbc.framework.dao.eo.EoUserDaoImpl;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Typed DAOs, setDs, and where the field convert strategy comes from. */
class TypedDaoTest {
    /**
     * The path segment of the URL becomes eo_other and any query string is kept, so …/db?x=1
     * becomes …/eo_other?x=1.
     */
    private static final String OTHER_URL = TestDb.URL.replaceFirst("/[^/?]*(\\?|$)", "/eo_other$1");
    private final BaseDao dao = new BaseDao();
    private final BaseDao other = new BaseDao("eoother", "eo");

    @BeforeAll
    static void stores() throws DaoException {
        TestDb.start();
        // The default data source creates the database that eoother will point at.
        new BaseDao().executeUpdate("CREATE DATABASE IF NOT EXISTS eo_other");
        BPJdbcProperties properties = new BPJdbcProperties().setBanner(false)
                .setFieldConvertStrategy(CamelHumpFieldConvertStrategy.class.getName());
        // eoother has no strategy of its own, so it should fall back to the camel-hump strategy in
        // the properties; eoplain sets DefaultFieldConvertStrategy.
        BPJdbcContext.getInstance().init(List.of(
                TestDb.dataSource("eoother").setUrl(OTHER_URL).setFieldConvertStrategy(null),
                TestDb.dataSource("eoplain").setFieldConvertStrategy(DefaultFieldConvertStrategy.class.getName())), "eo", properties);
    }

    @AfterAll
    static void dropDatabase() throws DaoException {
        new BaseDao().executeUpdate("DROP DATABASE IF EXISTS eo_other");
    }

    @BeforeEach
    void tables() throws DaoException {
        dropTables();
        dao.executeUpdate(EoUser.DDL);
        other.executeUpdate(EoUser.DDL);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS eo_user");
        other.executeUpdate("DROP TABLE IF EXISTS eo_user");
    }

    private static void exercise(EoUserDao d) throws DaoException {
        Serializable id = d.insertOne(new EoUser("ann", 20, 0));
        d.insert(new EoUser("bob", 21, 1), new EoUser("cat", 22, 2));
        EoUser ann = d.queryOneById(id);
        ann.age = 30;
        d.updateOneById(ann);
        assertEquals(30, d.queryOne(d.newConditionQueryWrapper().eq("userName", "ann")).age);
        EoUser dan = new EoUser("dan", 23, 3);
        d.saveOne(dan);
        dan.setEoState(2);
        // State 2 deletes dan again, so the count below is 3 (ann, bob and cat).
        d.saveOneByState(dan);
        assertEquals(3, d.queryCount(d.newSqlQueryWrapper()));
        assertNotNull(d.saveOneReturn(new EoUser("eve", 24, 4)).updateTime);
        assertEquals(List.of("eve", "cat", "bob", "ann"), d.queryAll().stream().map(e -> e.userName).toList());
        // ann, now 30, fails age < 30, which leaves eve, cat and bob newest first; page 2 of size
        // 1 is cat.
        assertEquals("cat", d.queryPage(d.newSqlQueryWrapper().where("age < ?", 30), new EoPage<>(2, 1)).getRecords().get(0).userName);
        // Only cat (22) lies strictly between 21 and 24, because dan was deleted.
        assertEquals("cat", d.queryRecordList(d.newConditionQueryWrapper().gt("age", 21).lt("age", 24), true).get(0).get("userName"));
        assertTrue(d.update(d.newConditionUpdateWrapper().setUpdateField("age", 1).eq("userName", "bob")));
        assertTrue(d.delete(d.newSqlUpdateWrapper().where("age = ?", 1)));
        assertEquals(id, d.deleteOneById(id));
        assertEquals(List.of("eve", "cat"), d.queryList(d.newSqlQueryWrapper()).stream().map(e -> e.userName).toList());
        // A 50-character name is expected to be rejected by the database.
        assertThrows(DaoException.class, () -> d.insertOne(new EoUser("x".repeat(50), 1, 1)));
    }

    @Test
    void interfaceFromDaoLocator() throws DaoException {
        EoUserDao d = DaoLocator.lookup(EoUserDao.class);
        // DaoLocator hands out one shared instance per interface.
        assertSame(d, DaoLocator.lookup(EoUserDao.class));
        exercise(d);
    }

    @Test
    void annotatedClass() throws DaoException {
        EoUserDaoImpl d = new EoUserDaoImpl();
        assertEquals("platform", d.getBaseDao().getDsName());
        exercise(d);
    }

    @Test
    void setDsMovesToAnotherDataSource() throws DaoException {
        EoUserDao d = new EoUserDaoImpl();
        d.setDs("eoother", "eo");
        d.insertOne(new EoUser("far", 1, 1));
        EoUserDao located = DaoLocator.lookup(EoUserDao.class);
        located.setDs("eoother", "eo");
        located.insertOne(new EoUser("far2", 1, 1));
        // The located instance is shared, so it is moved back to platform to keep other tests from
        // writing into eo_other.
        located.setDs("platform");
        // Both inserts landed in eo_other and none reached the default database.
        assertEquals(2, other.queryCount(EoUser.class));
        assertEquals(0, dao.queryCount(EoUser.class));
    }

    @Test
    void strategyFromEntryElseFromProperties() throws DaoException {
        EoUser far = new EoUser("far", 1, 1);
        other.insertOne(far);
        assertEquals("far", other.queryOneById(EoUser.class, far.id).userName);
        assertInstanceOf(CamelHumpFieldConvertStrategy.class, dao.getFieldConvertStrategy());
        // eoother gave a null strategy, so it takes the camel-hump one from the properties.
        assertInstanceOf(CamelHumpFieldConvertStrategy.class, other.getFieldConvertStrategy());
        assertInstanceOf(DefaultFieldConvertStrategy.class, new BaseDao("eoplain", "eo").getFieldConvertStrategy());
    }
}
