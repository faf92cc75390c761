package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.NonTableField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.dao.eo.T4Ids;
import bp.jdbc.framework.dao.eo.T4Page;
import bp.jdbc.framework.dao.eo.T4User;
import bp.jdbc.framework.dao.page.IPage;
import bp.jdbc.framework.dao.returntype.HasValue;
import bp.jdbc.framework.dao.wrapper.*;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.util.Record;
import bp.pub.lang.BPDateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 1 and 3 of issue 4: EO CRUD, id strategies, saves, queries and wrappers through new BaseDao(). */
class BaseDaoEOTest {
    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        TestDb.start();
        dropTables();
        dao.executeUpdate(T4User.DDL);
        dao.executeUpdate(T4Ids.DDL);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS t4_user, t4_ids");
    }

    private T4User[] users(String... names) throws DaoException {
        T4User[] eos = new T4User[names.length];
        for (int i = 0; i < names.length; i++) eos[i] = new T4User(names[i], 20 + i, i);
        dao.insert(eos);
        return eos;
    }

    private Object column(String column, Serializable id) throws DaoException {
        return dao.executeQuery("SELECT " + column + " FROM t4_user WHERE id = ?", SqlParameter.create(id), String.class);
    }

    @Test
    void insertQueryUpdateAndLogicDelete() throws Exception {
        T4User eo = new T4User("ann", 30, 1);
        Serializable id = dao.insertOne(eo);
        assertEquals(id, eo.id);
        assertEquals("new", eo.status);
        assertEquals("true", column("active", id));
        T4User read = dao.queryOneById(T4User.class, id);
        assertEquals("ann", read.userName);
        assertEquals(0, read.deleteFlag);
        assertNotNull(read.updateTime);
        assertTrue(read.active.booleanValue());
        assertEquals("2024-12-30", read.birthday.getValue());
        assertEquals("ann", read.getRecord().get("userName"));

        read.userName = "anna";
        read.age = null;
        read.updateTime = new BPDateTime(java.sql.Date.valueOf("2000-01-01"));
        dao.updateById(read);
        T4User updated = dao.queryOneById(T4User.class, id);
        assertEquals("anna", updated.userName);
        assertNull(updated.age);
        assertNotEquals("2000", updated.updateTime.getValue().substring(0, 4));

        T4User part = new T4User();
        part.id = (Integer) id;
        part.age = 5;
        dao.updateByIdForNotBlankField(part);
        assertEquals("anna", dao.queryOneById(T4User.class, id).userName);
        assertEquals("5", column("age", id));

        assertEquals(id, dao.deleteOneById(updated));
        assertNull(dao.queryOneById(T4User.class, id));
        assertEquals(0, dao.queryCount(T4User.class));
        assertEquals("1", column("delete_flag", id));

        T4User[] more = users("b", "c");
        assertEquals(Arrays.asList(more[0].id, more[1].id), dao.deleteById(T4User.class, more[0].id, more[1].id));
        assertEquals(0, dao.queryAll(T4User.class).size());
    }

    /** Declares no table fields, so its INSERT takes the columns of t4_user itself. */
    @TableName("t4_user")
    public static class Loose extends BaseEO {
        @IdField
        @NonTableField
        public Integer id;
        @NonTableField
        public String userName;
    }

    @Test
    void insertOfEOsWithoutTableFieldsTakesTheTablesColumns() throws Exception {
        Loose a = new Loose();
        a.userName = "la";
        Loose b = new Loose();
        b.userName = "lb";
        dao.insert(a, b);
        assertEquals("la", column("user_name", a.id));
        assertEquals("lb", column("user_name", b.id));
    }

    @Test
    void callersOwnConnectionInsertsAndReadsEOs() throws Exception {
        try (Connection connection = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD)) {
            BaseDao own = new BaseDao(connection, new CamelHumpFieldConvertStrategy()).share();
            own.insertOne(new T4User("ann", 30, 1));
            own.insertOne(new T4User("bob", 31, 2));
            assertEquals("bob", own.queryOne(new SqlQueryWrapper<>(T4User.class).where("age > ?", 30)).userName);
            assertEquals(2, own.queryAll(T4User.class).size());
        }
    }

    @Test
    void eachIdStrategyFillsTheKey() throws Exception {
        T4User[] autos = users("a", "b");
        assertEquals(autos[0].id + 1, autos[1].id);
        BaseEO[] eos = {new T4Ids.UuId(), new T4Ids.UuIdVariety(), new T4Ids.SnowFlake(), new T4Ids.SnowFlakeStr()};
        for (BaseEO eo : eos) {
            Serializable id = dao.insertOne(eo);
            assertEquals(id, eo.getPrimaryKey());
            assertNotNull(dao.queryOneById(eo.getClass(), id), eo.getClass().getSimpleName());
        }
        assertEquals(36, ((String) eos[0].getPrimaryKey()).length());
        assertTrue(((String) eos[1].getPrimaryKey()).matches("[0-9A-F]{32}"));
        assertTrue((Long) eos[2].getPrimaryKey() > 0);
        assertTrue(((String) eos[3].getPrimaryKey()).matches("\\d{15,19}"));

        T4Ids.SetId set = new T4Ids.SetId();
        DaoException noKey = assertThrows(DaoException.class, () -> dao.saveOne(set));
        assertTrue(noKey.getMessage().contains("主键字段值必须手动赋值"));
        set.id = "k1";
        set.name = "first";
        assertEquals("k1", dao.saveOne(set));
        set.name = "second";
        dao.saveOne(set);
        assertEquals("second", dao.queryOneById(T4Ids.SetId.class, "k1").name);
        assertEquals(5, dao.queryCount(T4Ids.Named.class));
    }

    @Test
    void saveSaveReturnAndSaveByState() throws Exception {
        T4User old = users("old")[0];
        old.userName = "old2";
        T4User fresh = new T4User("fresh", 1, 1);
        assertEquals(Arrays.asList(old.id + 1, old.id), dao.save(old, fresh));
        assertEquals("old2", dao.queryOneById(T4User.class, old.id).userName);

        Integer oldId = old.id;
        T4User third = new T4User("third", 1, 1);
        List<T4User> back = dao.saveReturn(Arrays.asList(old, third));
        assertEquals(oldId, back.get(0).id);
        assertEquals(fresh.id + 1, back.get(1).id);
        assertNotNull(back.get(1).updateTime);
        T4Ids.Stamped quoted = new T4Ids.Stamped();
        quoted.id = "o'k";
        assertNotNull(dao.saveOneReturn(quoted).updateTime);

        T4User[] s = users("upd", "part", "del", "same");
        T4User ins = new T4User("ins", 1, 1);
        s[0].userName = "upd2";
        s[0].setEoState(0);
        T4User part = new T4User();
        part.id = s[1].id;
        part.age = 99;
        part.setEoState(4);
        s[2].setEoState(2);
        s[3].userName = "ignored";
        List<T4User> kept = dao.saveByStateReturn(s[0], part, s[2], s[3], ins);
        assertEquals(4, kept.size());
        assertTrue(kept.stream().allMatch(e -> e.getEoState() == -1));
        assertEquals(s[0].id, kept.get(0).id);
        assertEquals("upd2", dao.queryOneById(T4User.class, s[0].id).userName);
        T4User partRead = dao.queryOneById(T4User.class, s[1].id);
        assertEquals("part", partRead.userName);
        assertEquals(99, partRead.age);
        assertNull(dao.queryOneById(T4User.class, s[2].id));
        assertEquals("same", dao.queryOneById(T4User.class, s[3].id).userName);
        assertNotNull(ins.id);
        assertEquals("ins", dao.queryOneById(T4User.class, ins.id).userName);
    }

    @Test
    void queriesPagesRecordsAndReturnShapes() throws Exception {
        T4User[] u = users("a", "b", "c", "d");
        dao.deleteOneById(u[3]);
        assertEquals(Arrays.asList("c", "b", "a"), dao.queryAll(T4User.class).stream().map(e -> e.userName).toList());
        SqlQueryWrapper<T4User> older = new SqlQueryWrapper<>(T4User.class).where("age > ?", 20);
        assertEquals(2, dao.queryList(older).size());
        assertEquals(2, dao.queryCount(older));
        assertEquals("c", dao.queryOne(older).userName);
        assertEquals(Arrays.asList(u[2].id, u[1].id), dao.queryIds(older));

        IPage<T4User> page = dao.queryPage(older, new T4Page<>(2, 1));
        assertEquals(2, page.getTotal());
        assertEquals("b", page.getRecords().get(0).userName);
        IPage<T4User> all = dao.queryPage(new T4Page<T4User>(1, 2) {
        });
        assertEquals(3, all.getTotal());
        assertEquals(2, all.getRecords().size());

        Record translated = dao.queryRecordOne(older, true);
        assertEquals("c", translated.get("userName"));
        assertEquals("c", dao.queryRecordList(older, false).get(0).get("user_name"));
        IPage<Record> recordPage = dao.queryRecordPage(older, new T4Page<>(1, 5), true);
        assertEquals(2, recordPage.getRecords().size());

        String sql = "SELECT user_name FROM t4_user WHERE delete_flag = 0 ORDER BY id";
        assertArrayEquals(new String[]{"a", "b", "c"}, dao.executeQuery(sql, String[].class));
        assertEquals("a", dao.<String>executeQuery(sql, String.class));
        assertEquals(Arrays.asList("a", "b", "c"), dao.executeQuery(sql, List.class));
        List<Object[]> rows = dao.executeQuery("SELECT user_name, age FROM t4_user WHERE id = ?", SqlParameter.create(u[0].id), List.class);
        assertArrayEquals(new Object[]{"a", 20}, rows.get(0));
        assertEquals(Arrays.asList(20L, 21L), dao.executeQuery("SELECT age FROM t4_user WHERE age < 22 ORDER BY age", List.class, Long.class));
        assertEquals(3, dao.<List<T4User>>executeQuery(sql.replace("user_name", "*"), List.class, T4User.class).size());
        assertEquals("b", dao.<List<Record>>executeQuery("SELECT * FROM t4_user WHERE age = 21", List.class, Record.class).get(0).get("user_name"));
        assertEquals("a", dao.<Record>executeQuery(sql, Record.class).get("user_name"));
        assertEquals("a", dao.<T4User>executeQuery(sql.replace("user_name", "*"), T4User.class).userName);
        assertTrue(dao.<HasValue>executeQuery(sql, HasValue.class).hasValue());
        assertFalse(dao.<HasValue>executeQuery("SELECT id FROM t4_user WHERE 1 = 2", HasValue.class).hasValue());
        DaoException shape = assertThrows(DaoException.class, () -> dao.executeQuery(sql, Object.class));
        assertTrue(shape.getMessage().startsWith("不支持的返回类型"));
    }
}
