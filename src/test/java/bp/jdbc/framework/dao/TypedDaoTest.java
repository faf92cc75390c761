package bp.jdbc.framework.dao;

import bp.jdbc.framework.DataSourceVO;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.DefaultFieldConvertStrategy;
import bp.jdbc.framework.context.BPJdbcContext;
import bp.jdbc.framework.context.BPJdbcProperties;
import bp.jdbc.framework.dao.eo.T4Page;
import bp.jdbc.framework.dao.eo.T4User;
import bp.jdbc.framework.dao.eo.T4UserDao;
import bp.jdbc.framework.dao.eo.T4UserDaoImpl;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 2 and 4 of issue 4: typed DAOs, setDs, and where the field convert strategy comes from. */
class TypedDaoTest {
    private static final String OTHER_URL = TestDb.URL.replaceFirst("/[^/?]*(\\?|$)", "/t4_other$1");
    private final BaseDao dao = new BaseDao();
    private final BaseDao other = new BaseDao("t4other", "t4");

    @BeforeAll
    static void stores() throws DaoException {
        TestDb.start();
        new BaseDao().executeUpdate("CREATE DATABASE IF NOT EXISTS t4_other");
        BPJdbcProperties properties = new BPJdbcProperties().setBanner(false)
                .setFieldConvertStrategy(CamelHumpFieldConvertStrategy.class.getName());
        BPJdbcContext.getInstance().init(List.of(
                TestDb.dataSource("t4other").setUrl(OTHER_URL).setFieldConvertStrategy(null),
                TestDb.dataSource("t4plain").setFieldConvertStrategy(DefaultFieldConvertStrategy.class.getName())), "t4", properties);
    }

    @AfterAll
    static void dropDatabase() throws DaoException {
        new BaseDao().executeUpdate("DROP DATABASE IF EXISTS t4_other");
    }

    @BeforeEach
    void tables() throws DaoException {
        dropTables();
        dao.executeUpdate(T4User.DDL);
        other.executeUpdate(T4User.DDL);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS t4_user");
        other.executeUpdate("DROP TABLE IF EXISTS t4_user");
    }

    private static void exercise(T4UserDao d) throws DaoException {
        Serializable id = d.insertOne(new T4User("ann", 20, 0));
        d.insert(new T4User("bob", 21, 1), new T4User("cat", 22, 2));
        T4User ann = d.queryOneById(id);
        ann.age = 30;
        d.updateOneById(ann);
        assertEquals(30, d.queryOne(d.newConditionQueryWrapper().eq("userName", "ann")).age);
        T4User dan = new T4User("dan", 23, 3);
        d.saveOne(dan);
        dan.setEoState(2);
        d.saveOneByState(dan);
        assertEquals(3, d.queryCount(d.newSqlQueryWrapper()));
        assertNotNull(d.saveOneReturn(new T4User("eve", 24, 4)).updateTime);
        assertEquals(List.of("eve", "cat", "bob", "ann"), d.queryAll().stream().map(e -> e.userName).toList());
        assertEquals("cat", d.queryPage(d.newSqlQueryWrapper().where("age < ?", 30), new T4Page<>(2, 1)).getRecords().get(0).userName);
        assertEquals("cat", d.queryRecordList(d.newConditionQueryWrapper().gt("age", 21).lt("age", 24), true).get(0).get("userName"));
        assertTrue(d.update(d.newConditionUpdateWrapper().setUpdateField("age", 1).eq("userName", "bob")));
        assertTrue(d.delete(d.newSqlUpdateWrapper().where("age = ?", 1)));
        assertEquals(id, d.deleteOneById(id));
        assertEquals(List.of("eve", "cat"), d.queryList(d.newSqlQueryWrapper()).stream().map(e -> e.userName).toList());
        assertThrows(DaoException.class, () -> d.insertOne(new T4User("x".repeat(50), 1, 1)));
    }

    @Test
    void interfaceFromDaoLocator() throws DaoException {
        T4UserDao d = DaoLocator.lookup(T4UserDao.class);
        assertSame(d, DaoLocator.lookup(T4UserDao.class));
        exercise(d);
    }

    @Test
    void annotatedClass() throws DaoException {
        T4UserDaoImpl d = new T4UserDaoImpl();
        assertEquals("platform", d.getBaseDao().getDsName());
        exercise(d);
    }

    @Test
    void setDsMovesToAnotherDataSource() throws DaoException {
        T4UserDao d = new T4UserDaoImpl();
        d.setDs("t4other", "t4");
        d.insertOne(new T4User("far", 1, 1));
        T4UserDao located = DaoLocator.lookup(T4UserDao.class);
        located.setDs("t4other", "t4");
        located.insertOne(new T4User("far2", 1, 1));
        located.setDs("platform");
        assertEquals(2, other.queryCount(T4User.class));
        assertEquals(0, dao.queryCount(T4User.class));
    }

    @Test
    void strategyFromEntryElseFromProperties() throws DaoException {
        T4User far = new T4User("far", 1, 1);
        other.insertOne(far);
        assertEquals("far", other.queryOneById(T4User.class, far.id).userName);
        assertInstanceOf(CamelHumpFieldConvertStrategy.class, dao.getFieldConvertStrategy());
        assertInstanceOf(CamelHumpFieldConvertStrategy.class, other.getFieldConvertStrategy());
        assertInstanceOf(DefaultFieldConvertStrategy.class, new BaseDao("t4plain", "t4").getFieldConvertStrategy());
    }
}
