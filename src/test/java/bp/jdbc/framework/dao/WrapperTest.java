package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.eo.T4Ids;
import bp.jdbc.framework.dao.eo.T4Page;
import bp.jdbc.framework.dao.eo.T4User;
import bp.jdbc.framework.dao.wrapper.*;
import bp.jdbc.framework.util.Record;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 3 of issue 4: the query and update wrappers through BaseDao on t4_user (ann 20, bob 21, cat 21, dan null). */
class WrapperTest {
    private final BaseDao dao = new BaseDao();
    private T4User[] u;

    @BeforeEach
    void rows() throws DaoException {
        TestDb.start();
        dropTables();
        dao.executeUpdate(T4User.DDL);
        dao.executeUpdate(T4Ids.DDL);
        u = new T4User[]{new T4User("ann", 20, 0), new T4User("bob", 21, 1), new T4User("cat", 21, 2), new T4User("dan", 0, 3)};
        u[3].age = null;
        dao.insert(u);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS t4_user, t4_ids");
    }

    private Object value(String sql, Object... params) throws DaoException {
        return dao.executeQuery(sql, SqlParameter.create(params), String.class);
    }

    @Test
    void sqlQueryWrapper() throws Exception {
        assertEquals(List.of(20, 21), dao.queryValueList(new SqlQueryWrapper<>(T4User.class).select("age").distinct().where("age IS NOT NULL").orderBy("age")));
        SqlQueryWrapper<T4User> groups = new SqlQueryWrapper<>(T4User.class).select("age, COUNT(*) AS cnt")
                .where("age >= ?", 20).groupBy("age").having("COUNT(*) > ?", 1).orderBy("age");
        List<Record> rows = dao.queryRecordList(groups, true);
        assertEquals(1, rows.size());
        assertEquals(21, rows.get(0).get("age"));
        assertEquals(2L, rows.get(0).get("cnt"));
        assertEquals(1, dao.queryRecordList(groups, true).size());
        assertEquals(List.of("ann", "bob", "cat", "dan"), dao.queryList(new SqlQueryWrapper<>(T4User.class).orderByAsc("user_name")).stream().map(e -> e.userName).toList());
    }

    @Test
    void conditionOperatorsAndGroups() throws Exception {
        Object[][] cases = {
                {w().eq("userName", "ann"), 1}, {w().notEq("age", 20), 2}, {w().lt("age", 21), 1}, {w().gt("age", 20), 2},
                {w().le("age", 21), 3}, {w().ge("age", 21), 2}, {w().between("age", 19, 20), 1}, {w().notBetween("age", 19, 20), 2},
                {w().like("userName", "a"), 3}, {w().notLike("userName", "a"), 1}, {w().likeLeft("userName", "n"), 2},
                {w().likeRight("userName", "b"), 1}, {w().in("age", 20, 21), 3}, {w().in("age", List.of(20)), 1},
                {w().notIn("age", 20), 2}, {w().notIn("age", List.of(20, 21)), 0}, {w().isNull("age"), 1},
                {w().eq("age", 21).or(new Comparator().eq("userName", "ann").and().lt("age", 30)), 3},
                {w().likeRight("userName", "d").and(new Comparator().gt("age", 20).or().isNull("age")), 1},
                {w().eq("userName", "ann").or().eq("userName", "bob"), 2}};
        for (Object[] c : cases) {
            ConditionQueryWrapper<T4User> cw = (ConditionQueryWrapper<T4User>) c[0];
            assertEquals(c[1], dao.queryCount(cw), cw.getConditions().toString());
        }
        assertEquals("cat", dao.queryOne(w().eq("age", 21)).userName);
        ConditionQueryWrapper<T4User> byAge = w().eq("age", 21).orderByAsc("userName");
        assertEquals("cat", dao.queryOne(byAge.clone().eq("userName", "cat")).userName);
        assertEquals(List.of("bob", "cat"), dao.queryList(byAge).stream().map(e -> e.userName).toList());
        String[] fields = {"userName", "sortNo"};
        T4Page<T4User> page = (T4Page<T4User>) dao.queryPage(w().select(fields).ge("age", 21).orderByAsc("sortNo"), new T4Page<>(1, 10));
        assertEquals(2, page.getTotal());
        assertEquals(List.of(1, 2), page.getRecords().stream().map(e -> e.sortNo).toList());
        assertArrayEquals(new String[]{"userName", "sortNo"}, fields);
    }

    private static ConditionQueryWrapper<T4User> w() {
        return new ConditionQueryWrapper<>(T4User.class);
    }

    @Test
    void updateAndDeleteWrappers() throws Exception {
        SqlUpdateWrapper<T4User> toAnn = new SqlUpdateWrapper<>(T4User.class).set("age = ?", 50).where("user_name = ?", "ann");
        assertTrue(dao.update(toAnn));
        // Built again: the logic-delete value must not stay in the wrapper's own where values.
        assertTrue(dao.update(toAnn));
        assertEquals("50", value("SELECT age FROM t4_user WHERE id = ?", u[0].id));
        assertFalse(dao.update(new SqlUpdateWrapper<>(T4User.class).set("age = ?", 1).where("user_name = ?", "nobody")));

        assertTrue(dao.update(new ConditionUpdateWrapper<>(T4User.class).setUpdateField("age", null).setUpdateField("userName", "bo").eq("userName", "bob")));
        assertNull(value("SELECT age FROM t4_user WHERE user_name = ?", "bo"));

        T4User values = new T4User();
        values.age = 7;
        assertTrue(dao.update(values, new SqlUpdateWrapper<>(T4User.class).where("user_name = ?", "cat")));
        assertEquals("7", value("SELECT age FROM t4_user WHERE id = ?", u[2].id));

        new UpdateOrderWrapper<>(T4User.class).ids(u[3].id, u[2].id, u[1].id, u[0].id).execute(dao);
        assertEquals(List.of("ann", "bo", "cat", "dan"), dao.queryAll(T4User.class).stream().map(e -> e.userName).toList());
        dao.executeUpdate("ALTER TABLE t4_user ADD UNIQUE (sort_no)");
        // The first update gives ann the order value 0 that dan still holds.
        assertThrows(DaoException.class, () -> new UpdateOrderWrapper<>(T4User.class).ids(u[0].id, u[1].id, u[2].id, u[3].id).execute(dao));
        assertEquals(List.of("ann", "bo", "cat", "dan"), dao.queryAll(T4User.class).stream().map(e -> e.userName).toList());

        assertTrue(dao.delete(new ConditionUpdateWrapper<>(T4User.class).eq("userName", "ann")));
        assertTrue(dao.delete(new SqlUpdateWrapper<>(T4User.class).where("age = ?", 7)));
        assertEquals(2, dao.queryCount(T4User.class));
        assertEquals("2", value("SELECT COUNT(*) FROM t4_user WHERE delete_flag = ?", 1));

        T4Ids.SetId row = new T4Ids.SetId();
        row.id = "k";
        dao.insert(row);
        assertTrue(dao.delete(new SqlUpdateWrapper<>(T4Ids.SetId.class).where("id = ?", "k")));
        assertTrue(dao.delete(new SqlUpdateWrapper<>(T4Ids.SetId.class).where("id = ?", "k")));
        assertEquals("0", value("SELECT COUNT(*) FROM t4_ids"));
    }
}
