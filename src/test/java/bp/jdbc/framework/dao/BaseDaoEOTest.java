/*
 * Runs BaseDao's entity-object operations against the live test database from TestDb and checks
 * the rows and Java objects that come back. Each test begins with freshly created eo_user and
 * eo_ids tables and drops them afterwards, so no rows carry over between tests. The users helper
 * inserts EoUser rows whose ages count up from 20 and whose sort numbers count up from 0, and
 * column reads one eo_user column by id, returned as a String. The tests cover insert, read,
 * update and logical delete, the id strategies, the save variants, and the result shapes that
 * executeQuery can return.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.annotation.eo.IdField;
import bp.jdbc.framework.annotation.eo.NonTableField;
import bp.jdbc.framework.annotation.eo.TableName;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.dao.eo.EoIds;
import bp.jdbc.framework.dao.eo.EoPage;
import bp.jdbc.framework.dao.eo.EoUser;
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

/** EO CRUD, id strategies, saves, queries and wrappers through new BaseDao(). */
class BaseDaoEOTest {
    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        TestDb.start();
        // Dropping first clears tables that an earlier run or another class sharing the database
        // left behind, so the DDL starts from nothing.
        dropTables();
        dao.executeUpdate(EoUser.DDL);
        dao.executeUpdate(EoIds.DDL);
    }

    @AfterEach
    void dropTables() throws DaoException {
        // One MySQL-style statement drops both tables, and IF EXISTS keeps it from failing when
        // setup never created them.
        dao.executeUpdate("DROP TABLE IF EXISTS eo_user, eo_ids");
    }

    private EoUser[] users(String... names) throws DaoException {
        EoUser[] eos = new EoUser[names.length];
        // For users("a", "b"), a gets age 20 and sort 0, and b gets age 21 and sort 1; insert then
        // writes each generated key back into its object.
        for (int i = 0; i < names.length; i++) eos[i] = new EoUser(names[i], 20 + i, i);
        dao.insert(eos);
        return eos;
    }

    private Object column(String column, Serializable id) throws DaoException {
        // With String.class the query yields the first row's first value as a String, so an age
        // comes back as "5" and the boolean column as "true".
        return dao.executeQuery("SELECT " + column + " FROM eo_user WHERE id = ?", SqlParameter.create(id), String.class);
    }

    @Test
    void insertQueryUpdateAndLogicDelete() throws Exception {
        EoUser eo = new EoUser("ann", 30, 1);
        // insertOne returns the generated key and also stores it in eo.id, which the next assert
        // relies on.
        Serializable id = dao.insertOne(eo);
        assertEquals(id, eo.id);
        assertEquals("new", eo.status);
        assertEquals("true", column("active", id));
        EoUser read = dao.queryOneById(EoUser.class, id);
        assertEquals("ann", read.userName);
        assertEquals(0, read.deleteFlag);
        assertNotNull(read.updateTime);
        assertTrue(read.active.booleanValue());
        assertEquals("2024-12-30", read.birthday.getValue());
        assertEquals("ann", read.getRecord().get("userName"));

        read.userName = "anna";
        read.age = null;
        // This update time is stale on purpose; the assert below expects updateById to replace it
        // with the current time.
        read.updateTime = new BPDateTime(java.sql.Date.valueOf("2000-01-01"));
        // updateById writes every field, including the null age, which is why the reread age is
        // null.
        dao.updateById(read);
        EoUser updated = dao.queryOneById(EoUser.class, id);
        assertEquals("anna", updated.userName);
        assertNull(updated.age);
        assertNotEquals("2000", updated.updateTime.getValue().substring(0, 4));

        EoUser part = new EoUser();
        part.id = (Integer) id;
        part.age = 5;
        // Only the non-null fields of part are written, so the stored userName stays "anna" while
        // age becomes 5.
        dao.updateByIdForNotBlankField(part);
        assertEquals("anna", dao.queryOneById(EoUser.class, id).userName);
        assertEquals("5", column("age", id));

        // The delete is logical: the row stays in the table with delete_flag 1, but queryOneById
        // and queryCount no longer see it.
        assertEquals(id, dao.deleteOneById(updated));
        assertNull(dao.queryOneById(EoUser.class, id));
        assertEquals(0, dao.queryCount(EoUser.class));
        assertEquals("1", column("delete_flag", id));

        EoUser[] more = users("b", "c");
        // deleteById returns the deleted ids in the order they were given.
        assertEquals(Arrays.asList(more[0].id, more[1].id), dao.deleteById(EoUser.class, more[0].id, more[1].id));
        assertEquals(0, dao.queryAll(EoUser.class).size());
    }

    /** Declares no table fields, so its INSERT takes the columns of eo_user itself. */
    @TableName("eo_user")
    public static class Loose extends BaseEO {
        /**
         * Although this field is excluded from the table fields, the test below expects insert to
         * write the generated key back into it.
         */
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
        // The value has to be in the user_name column, so userName was mapped through the
        // camel-hump conversion.
        assertEquals("la", column("user_name", a.id));
        assertEquals("lb", column("user_name", b.id));
    }

    @Test
    void callersOwnConnectionInsertsAndReadsEOs() throws Exception {
        // try-with-resources closes the caller's connection when the test ends, so the dao built
        // on it cannot be used after this block.
        try (Connection connection = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD)) {
            BaseDao own = new BaseDao(connection, new CamelHumpFieldConvertStrategy()).share();
            own.insertOne(new EoUser("ann", 30, 1));
            own.insertOne(new EoUser("bob", 31, 2));
            // Only bob, at 31, has an age above 30.
            assertEquals("bob", own.queryOne(new SqlQueryWrapper<>(EoUser.class).where("age > ?", 30)).userName);
            assertEquals(2, own.queryAll(EoUser.class).size());
        }
    }

    @Test
    void eachIdStrategyFillsTheKey() throws Exception {
        EoUser[] autos = users("a", "b");
        // Auto-increment keys are consecutive within one insert call.
        assertEquals(autos[0].id + 1, autos[1].id);
        BaseEO[] eos = {new EoIds.UuId(), new EoIds.UuIdVariety(), new EoIds.SnowFlake(), new EoIds.SnowFlakeStr()};
        for (BaseEO eo : eos) {
            Serializable id = dao.insertOne(eo);
            assertEquals(id, eo.getPrimaryKey());
            assertNotNull(dao.queryOneById(eo.getClass(), id), eo.getClass().getSimpleName());
        }
        // 36 characters is 32 hex digits plus four hyphens.
        assertEquals(36, ((String) eos[0].getPrimaryKey()).length());
        // This variety has no hyphens and uses upper-case hex.
        assertTrue(((String) eos[1].getPrimaryKey()).matches("[0-9A-F]{32}"));
        assertTrue((Long) eos[2].getPrimaryKey() > 0);
        // The string form of the snowflake key must be all digits, 15 to 19 of them.
        assertTrue(((String) eos[3].getPrimaryKey()).matches("\\d{15,19}"));

        EoIds.SetId set = new EoIds.SetId();
        // SetId has no generator, so saving it with a null id must fail before anything reaches
        // the database.
        DaoException noKey = assertThrows(DaoException.class, () -> dao.saveOne(set));
        assertTrue(noKey.getMessage().contains("主键字段值必须手动赋值"));
        set.id = "k1";
        set.name = "first";
        assertEquals("k1", dao.saveOne(set));
        set.name = "second";
        // The second save finds the existing key "k1" and updates that row instead of adding a new
        // one.
        dao.saveOne(set);
        assertEquals("second", dao.queryOneById(EoIds.SetId.class, "k1").name);
        // 5 is the four strategy rows plus the single SetId row.
        assertEquals(5, dao.queryCount(EoIds.Named.class));
    }

    @Test
    void saveSaveReturnAndSaveByState() throws Exception {
        EoUser old = users("old")[0];
        old.userName = "old2";
        EoUser fresh = new EoUser("fresh", 1, 1);
        // old already has an id and is updated, while fresh is inserted; the list puts the
        // inserted key first. If old.id is 1, the result is [2, 1].
        assertEquals(Arrays.asList(old.id + 1, old.id), dao.save(old, fresh));
        assertEquals("old2", dao.queryOneById(EoUser.class, old.id).userName);

        Integer oldId = old.id;
        EoUser third = new EoUser("third", 1, 1);
        // saveReturn keeps the input order, and each returned object carries its stored
        // updateTime.
        List<EoUser> back = dao.saveReturn(Arrays.asList(old, third));
        assertEquals(oldId, back.get(0).id);
        assertEquals(fresh.id + 1, back.get(1).id);
        assertNotNull(back.get(1).updateTime);
        EoIds.Stamped quoted = new EoIds.Stamped();
        // The single quote in this key must survive the SQL that saveOneReturn builds.
        quoted.id = "o'k";
        assertNotNull(dao.saveOneReturn(quoted).updateTime);

        EoUser[] s = users("upd", "part", "del", "same");
        EoUser ins = new EoUser("ins", 1, 1);
        s[0].userName = "upd2";
        // The states used here: 0 writes the whole object, 4 writes only its non-null fields, and
        // 2 deletes the row. s[3] keeps the state it had after insert, so its new name is not
        // written, and ins is inserted because it has no id.
        s[0].setEoState(0);
        EoUser part = new EoUser();
        part.id = s[1].id;
        part.age = 99;
        part.setEoState(4);
        s[2].setEoState(2);
        s[3].userName = "ignored";
        List<EoUser> kept = dao.saveByStateReturn(s[0], part, s[2], s[3], ins);
        // Five objects go in and four come back, because the deleted s[2] is left out; every kept
        // object ends with state -1.
        assertEquals(4, kept.size());
        assertTrue(kept.stream().allMatch(e -> e.getEoState() == -1));
        assertEquals(s[0].id, kept.get(0).id);
        assertEquals("upd2", dao.queryOneById(EoUser.class, s[0].id).userName);
        EoUser partRead = dao.queryOneById(EoUser.class, s[1].id);
        assertEquals("part", partRead.userName);
        // part had no userName, so the stored name stays "part" and only age changes.
        assertEquals(99, partRead.age);
        assertNull(dao.queryOneById(EoUser.class, s[2].id));
        assertEquals("same", dao.queryOneById(EoUser.class, s[3].id).userName);
        assertNotNull(ins.id);
        assertEquals("ins", dao.queryOneById(EoUser.class, ins.id).userName);
    }

    @Test
    void queriesPagesRecordsAndReturnShapes() throws Exception {
        EoUser[] u = users("a", "b", "c", "d");
        // Ages are a 20, b 21, c 22 and d 23, and d is then deleted logically.
        dao.deleteOneById(u[3]);
        // Rows come back newest first, c, b, a, and the deleted d is left out.
        assertEquals(Arrays.asList("c", "b", "a"), dao.queryAll(EoUser.class).stream().map(e -> e.userName).toList());
        // Only b (21) and c (22) match; queryOne and queryIds follow the same newest-first order.
        SqlQueryWrapper<EoUser> older = new SqlQueryWrapper<>(EoUser.class).where("age > ?", 20);
        assertEquals(2, dao.queryList(older).size());
        assertEquals(2, dao.queryCount(older));
        assertEquals("c", dao.queryOne(older).userName);
        assertEquals(Arrays.asList(u[2].id, u[1].id), dao.queryIds(older));

        // Page 2 with one row per page holds the second match of [c, b], which is b; the total
        // still counts both matches.
        IPage<EoUser> page = dao.queryPage(older, new EoPage<>(2, 1));
        assertEquals(2, page.getTotal());
        assertEquals("b", page.getRecords().get(0).userName);
        // No wrapper names the entity here, and the empty anonymous subclass keeps EoUser as a
        // type argument that can be read at runtime.
        IPage<EoUser> all = dao.queryPage(new EoPage<EoUser>(1, 2) {
        });
        assertEquals(3, all.getTotal());
        assertEquals(2, all.getRecords().size());

        // true turns column names into field names (userName), while false keeps the column names
        // (user_name).
        Record translated = dao.queryRecordOne(older, true);
        assertEquals("c", translated.get("userName"));
        assertEquals("c", dao.queryRecordList(older, false).get(0).get("user_name"));
        IPage<Record> recordPage = dao.queryRecordPage(older, new EoPage<>(1, 5), true);
        assertEquals(2, recordPage.getRecords().size());

        String sql = "SELECT user_name FROM eo_user WHERE delete_flag = 0 ORDER BY id";
        // A String[] result takes the first column of every row, while String takes only the first
        // row's value.
        assertArrayEquals(new String[]{"a", "b", "c"}, dao.executeQuery(sql, String[].class));
        assertEquals("a", dao.<String>executeQuery(sql, String.class));
        assertEquals(Arrays.asList("a", "b", "c"), dao.executeQuery(sql, List.class));
        // When there is more than one column, each list element is an Object[] row.
        List<Object[]> rows = dao.executeQuery("SELECT user_name, age FROM eo_user WHERE id = ?", SqlParameter.create(u[0].id), List.class);
        assertArrayEquals(new Object[]{"a", 20}, rows.get(0));
        // The element class given as the third argument converts each value, so the ages come back
        // as Long.
        assertEquals(Arrays.asList(20L, 21L), dao.executeQuery("SELECT age FROM eo_user WHERE age < 22 ORDER BY age", List.class, Long.class));
        assertEquals(3, dao.<List<EoUser>>executeQuery(sql.replace("user_name", "*"), List.class, EoUser.class).size());
        assertEquals("b", dao.<List<Record>>executeQuery("SELECT * FROM eo_user WHERE age = 21", List.class, Record.class).get(0).get("user_name"));
        assertEquals("a", dao.<Record>executeQuery(sql, Record.class).get("user_name"));
        assertEquals("a", dao.<EoUser>executeQuery(sql.replace("user_name", "*"), EoUser.class).userName);
        // HasValue only reports whether the query returned any row.
        assertTrue(dao.<HasValue>executeQuery(sql, HasValue.class).hasValue());
        assertFalse(dao.<HasValue>executeQuery("SELECT id FROM eo_user WHERE 1 = 2", HasValue.class).hasValue());
        // Object.class is not one of the supported shapes, and the error message starts with the
        // prefix checked below.
        DaoException shape = assertThrows(DaoException.class, () -> dao.executeQuery(sql, Object.class));
        assertTrue(shape.getMessage().startsWith("不支持的返回类型"));
    }
}
