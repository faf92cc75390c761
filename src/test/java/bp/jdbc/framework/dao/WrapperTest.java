/*
 * Exercises the SQL-text and field-condition query wrappers and the update, delete and reorder
 * wrappers through BaseDao against eo_user. Each test recreates eo_user and eo_ids and inserts the
 * four users again, so every count starts from the same rows. The value helper runs plain SQL and
 * returns the first value as a String, or null for SQL NULL. The counts in the operator table all
 * depend on dan's null age.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.eo.EoIds;
import bp.jdbc.framework.dao.eo.EoPage;
import bp.jdbc.framework.dao.eo.EoUser;
import bp.jdbc.framework.dao.wrapper.*;
import bp.jdbc.framework.util.Record;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The query and update wrappers through BaseDao on eo_user (ann 20, bob 21, cat 21, dan null). */
class WrapperTest {
    private final BaseDao dao = new BaseDao();
    private EoUser[] u;

    @BeforeEach
    void rows() throws DaoException {
        TestDb.start();
        dropTables();
        dao.executeUpdate(EoUser.DDL);
        dao.executeUpdate(EoIds.DDL);
        u = new EoUser[]{new EoUser("ann", 20, 0), new EoUser("bob", 21, 1), new EoUser("cat", 21, 2), new EoUser("dan", 0, 3)};
        // dan is built with age 0 and then cleared, so there is one row with a NULL age.
        u[3].age = null;
        dao.insert(u);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS eo_user, eo_ids");
    }

    private Object value(String sql, Object... params) throws DaoException {
        return dao.executeQuery(sql, SqlParameter.create(params), String.class);
    }

    @Test
    void sqlQueryWrapper() throws Exception {
        assertEquals(List.of(20, 21), dao.queryValueList(new SqlQueryWrapper<>(EoUser.class).select("age").distinct().where("age IS NOT NULL").orderBy("age")));
        // Only age 21 has more than one row; COUNT(*) comes back as the Long 2.
        SqlQueryWrapper<EoUser> groups = new SqlQueryWrapper<>(EoUser.class).select("age, COUNT(*) AS cnt")
                .where("age >= ?", 20).groupBy("age").having("COUNT(*) > ?", 1).orderBy("age");
        List<Record> rows = dao.queryRecordList(groups, true);
        assertEquals(1, rows.size());
        assertEquals(21, rows.get(0).get("age"));
        assertEquals(2L, rows.get(0).get("cnt"));
        // Running the same wrapper again gives the same rows, so building the query leaves the
        // wrapper unchanged.
        assertEquals(1, dao.queryRecordList(groups, true).size());
        // This wrapper takes the column name user_name, whereas the condition wrapper takes field
        // names such as userName.
        assertEquals(List.of("ann", "bob", "cat", "dan"), dao.queryList(new SqlQueryWrapper<>(EoUser.class).orderByAsc("user_name")).stream().map(e -> e.userName).toList());
    }

    @Test
    void conditionOperatorsAndGroups() throws Exception {
        // Each row gives a wrapper and its expected count. dan's NULL age fails every comparison,
        // so notEq 20 gives 2 and notIn 20, 21 gives 0. like "a" matches ann, cat and dan (3), and
        // likeLeft "n" matches ann and dan (2). The first group matches bob and cat by age and ann
        // by the bracketed part (3).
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
            ConditionQueryWrapper<EoUser> cw = (ConditionQueryWrapper<EoUser>) c[0];
            assertEquals(c[1], dao.queryCount(cw), cw.getConditions().toString());
        }
        // With two matches, queryOne returns cat, the newer row.
        assertEquals("cat", dao.queryOne(w().eq("age", 21)).userName);
        ConditionQueryWrapper<EoUser> byAge = w().eq("age", 21).orderByAsc("userName");
        // clone keeps the extra eq out of byAge, so byAge still finds both 21-year-olds below.
        assertEquals("cat", dao.queryOne(byAge.clone().eq("userName", "cat")).userName);
        assertEquals(List.of("bob", "cat"), dao.queryList(byAge).stream().map(e -> e.userName).toList());
        String[] fields = {"userName", "sortNo"};
        EoPage<EoUser> page = (EoPage<EoUser>) dao.queryPage(w().select(fields).ge("age", 21).orderByAsc("sortNo"), new EoPage<>(1, 10));
        assertEquals(2, page.getTotal());
        assertEquals(List.of(1, 2), page.getRecords().stream().map(e -> e.sortNo).toList());
        // Selecting fields leaves the caller's array unchanged.
        assertArrayEquals(new String[]{"userName", "sortNo"}, fields);
    }

    private static ConditionQueryWrapper<EoUser> w() {
        return new ConditionQueryWrapper<>(EoUser.class);
    }

    @Test
    void updateAndDeleteWrappers() throws Exception {
        SqlUpdateWrapper<EoUser> toAnn = new SqlUpdateWrapper<>(EoUser.class).set("age = ?", 50).where("user_name = ?", "ann");
        assertTrue(dao.update(toAnn));
        // Built again: the logic-delete value must not stay in the wrapper's own where values.
        assertTrue(dao.update(toAnn));
        assertEquals("50", value("SELECT age FROM eo_user WHERE id = ?", u[0].id));
        // false means no row matched.
        assertFalse(dao.update(new SqlUpdateWrapper<>(EoUser.class).set("age = ?", 1).where("user_name = ?", "nobody")));

        // A null passed to setUpdateField is written as NULL.
        assertTrue(dao.update(new ConditionUpdateWrapper<>(EoUser.class).setUpdateField("age", null).setUpdateField("userName", "bo").eq("userName", "bob")));
        assertNull(value("SELECT age FROM eo_user WHERE user_name = ?", "bo"));

        EoUser values = new EoUser();
        values.age = 7;
        assertTrue(dao.update(values, new SqlUpdateWrapper<>(EoUser.class).where("user_name = ?", "cat")));
        assertEquals("7", value("SELECT age FROM eo_user WHERE id = ?", u[2].id));

        // Positions give the order values, so dan gets 0, cat 1, bo 2 and ann 3, and the list
        // below reads in descending order.
        new UpdateOrderWrapper<>(EoUser.class).ids(u[3].id, u[2].id, u[1].id, u[0].id).execute(dao);
        assertEquals(List.of("ann", "bo", "cat", "dan"), dao.queryAll(EoUser.class).stream().map(e -> e.userName).toList());
        dao.executeUpdate("ALTER TABLE eo_user ADD UNIQUE (sort_no)");
        // The first update gives ann the order value 0 that dan still holds.
        assertThrows(DaoException.class, () -> new UpdateOrderWrapper<>(EoUser.class).ids(u[0].id, u[1].id, u[2].id, u[3].id).execute(dao));
        // The refused update leaves every row's order as it was.
        assertEquals(List.of("ann", "bo", "cat", "dan"), dao.queryAll(EoUser.class).stream().map(e -> e.userName).toList());

        assertTrue(dao.delete(new ConditionUpdateWrapper<>(EoUser.class).eq("userName", "ann")));
        assertTrue(dao.delete(new SqlUpdateWrapper<>(EoUser.class).where("age = ?", 7)));
        assertEquals(2, dao.queryCount(EoUser.class));
        // The two deletes are logical: ann and cat stay in the table with delete_flag 1.
        assertEquals("2", value("SELECT COUNT(*) FROM eo_user WHERE delete_flag = ?", 1));

        EoIds.SetId row = new EoIds.SetId();
        row.id = "k";
        dao.insert(row);
        // SetId has no logical-delete field, so this delete removes the row, as the count of 0
        // below confirms.
        assertTrue(dao.delete(new SqlUpdateWrapper<>(EoIds.SetId.class).where("id = ?", "k")));
        assertTrue(dao.delete(new SqlUpdateWrapper<>(EoIds.SetId.class).where("id = ?", "k")));
        assertEquals("0", value("SELECT COUNT(*) FROM eo_ids"));
    }
}
