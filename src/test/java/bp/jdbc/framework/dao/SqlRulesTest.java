/*
 * Checks, without a database, how BaseEOChecker rejects badly declared entity classes and what SQL
 * text and parameter lists SQLUtil builds. The refused helper compares the whole exception
 * message: the class name in the 类【…】 brackets, followed by the expected suffix. Update, insert
 * and logical-delete SQL are built from EoUser and from plain maps. QueryCondition lists are
 * checked operator by operator, then for bracket grouping, and then for their error messages.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.dao.eo.EoBadEOs;
import bp.jdbc.framework.dao.eo.EoIds;
import bp.jdbc.framework.dao.eo.EoUser;
import bp.jdbc.framework.dao.wrapper.SqlUpdateWrapper;
import bp.jdbc.framework.entityobject.EOException;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.lang.BPDateTime;
import bp.pub.lang.BPTime;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The rules that need no server: BaseEOChecker's refusals and the SQL that SQLUtil builds. */
class SqlRulesTest {
    /**
     * One camel-hump strategy instance is shared by every test, and it maps userName to user_name.
     */
    private static final FieldConvertStrategy CAMEL = new CamelHumpFieldConvertStrategy();

    private static void refused(Class eo, String message) {
        EOException e = assertThrows(EOException.class, () -> BaseEOChecker.checkEOBdInfo(eo));
        assertEquals("类【" + eo.getName() + "】" + message, e.getMessage());
    }

    @Test
    void checkerRefusesBadEOs() {
        refused(EoBadEOs.NoTable.class, "没有@TableName注解！");
        refused(EoBadEOs.TwoIds.class, "中只能有一个字段注解@IdField！");
        refused(EoBadEOs.NoId.class, "中没有任何字段注解过@IdField！");
        refused(EoBadEOs.PrimitiveId.class, "中@IdField字段【id】的类型不能是基本数据类型，必须是对象类型！");
        // The variant that skips the id-field rules accepts TwoIds without throwing.
        BaseEOChecker.checkEOBdInfoExcludeIdField(EoBadEOs.TwoIds.class);
        EOException noKey = assertThrows(EOException.class, () -> BaseEOChecker.checkPKExists(new EoUser()));
        assertTrue(noKey.getMessage().endsWith("存在主键为空的记录！"));
        assertThrows(EOException.class, () -> BaseEOChecker.checkRecordType(null, EoUser.class));
    }

    @Test
    void updateSqlSkipsIdAndFlagAndStampsTheTimestamp() {
        EoUser eo = new EoUser("ann", 20, 1);
        eo.id = 7;
        eo.updateTime = new BPDateTime(java.sql.Date.valueOf("2000-01-01"));
        // With the "mysql" dialect the SET columns are quoted with backticks, whereas a null
        // dialect leaves them bare. id and delete_flag are not in SET, and the id becomes the last
        // parameter.
        SqlAndParameter all = SQLUtil.getUpdateSQL(eo, false, null, CAMEL, "mysql");
        assertEquals("UPDATE eo_user SET `user_name`=?,`age`=?,`sort_no`=?,`status`=?,`active`=?,`birthday`=?,`update_time`=? WHERE id = ?", all.getSql());
        SqlParameter p = all.getSqlParameter();
        // Parameters follow the SET order, so there are eight of them: update_time is at index 6
        // and the id at 7.
        assertEquals(Arrays.asList("ann", 20, 1, "new"), p.subList(0, 4));
        // The stale 2000 time was replaced with the current time while the SQL was built.
        assertNotEquals("2000", p.get(6).toString().substring(0, 4));
        assertEquals(7, p.get(7));
        assertNotEquals("2000", SQLUtil.getUpdateSQLWhere(eo, false, null, CAMEL, "mysql").getSqlParameter().get(6).toString().substring(0, 4));

        EoUser part = new EoUser();
        part.id = 7;
        part.age = 5;
        part.active = null;
        part.birthday = null;
        part.status = null;
        // With notBlank set, only the non-null fields are written, plus update_time, which is
        // always added.
        SqlAndParameter notBlank = SQLUtil.getUpdateSQL(part, true, null, CAMEL, null);
        assertEquals("UPDATE eo_user SET age=?,update_time=? WHERE id = ?", notBlank.getSql());
        assertEquals(notBlank.getSql(), SQLUtil.getUpdateSQLWhere(part, true, null, CAMEL, null).getSql());
        assertThrows(NullPointerException.class, () -> SQLUtil.getUpdateSQL(new EoIds.SetId() {{ id = "k"; }}, true, null, CAMEL, null));
    }

    @Test
    void insertAndLogicDeleteSql() throws DaoException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", 1);
        row.put("name", "o'k");
        // false gives placeholders; true inlines literals and doubles a single quote, so o'k
        // becomes 'o''k'.
        assertEquals("INSERT INTO eo_x(id,name) VALUES(?,?)", SQLUtil.buildInsertSQL(row, "eo_x", false));
        assertEquals("INSERT INTO eo_x(id,name) VALUES(1,'o''k')", SQLUtil.buildInsertSQL(row, "eo_x", true));
        Map<String, Object> dated = new LinkedHashMap<>();
        dated.put("at", java.sql.Timestamp.valueOf("2024-05-06 07:08:09"));
        dated.put("tm", new BPTime(java.sql.Timestamp.valueOf("2024-05-06 10:11:12")));
        // Timestamps are inlined without fractional seconds, and a BPTime keeps only its time of
        // day.
        assertEquals("INSERT INTO eo_x(at,tm) VALUES('2024-05-06 07:08:09','10:11:12')", SQLUtil.buildInsertSQL(dated, "eo_x", true));

        SqlAndParameter logic = SQLUtil.getLogicDelSqlWhere(EoUser.class, CAMEL);
        assertEquals("delete_flag = ?", logic.getSql());
        // 0 marks a live row.
        assertEquals(List.of(0), logic.getSqlParameter());
        // SetId has no logical-delete field, so no clause is built.
        assertNull(SQLUtil.getLogicDelSqlWhere(EoIds.SetId.class, CAMEL));
        SqlUpdateWrapper<EoUser> w = new SqlUpdateWrapper<>(EoUser.class).where("user_name = ?", "ann");
        SqlAndParameter where = SQLUtil.getUpdateSQLWhere(EoUser.class, w, CAMEL);
        // The caller's clause is put in parentheses so that an OR inside it cannot escape the
        // delete_flag filter; the caller's parameters come before the flag value.
        assertEquals("(user_name = ?) AND delete_flag = ?", where.getSql());
        assertEquals(List.of("ann", 0), where.getSqlParameter());
    }

    private static SqlAndParameter where(QueryCondition... conditions) throws DaoException {
        // With no conditions the list is empty, and the result is null, as the last assert of the
        // next test shows.
        return SQLUtil.getSQLWhereByQueryConditions(new ArrayList<>(Arrays.asList(conditions)));
    }

    private static QueryCondition c(String field, String operator, Object value) {
        return new QueryCondition().set(field, operator, value);
    }

    @Test
    void queryConditionOperators() throws DaoException {
        // Each row gives a condition, the SQL it must produce and its parameters. is_null ignores
        // its value. between accepts an array, a list or a "1,2" string, and the string yields the
        // String parameters "1" and "2". A scalar in collapses to "=". like adds % on both sides,
        // like_left only in front and like_right only at the end.
        Object[][] cases = {
                {c("a", "=", 1), "a = ?", List.of(1)}, {c("a", "<>", 1), "a <> ?", List.of(1)},
                {c("a", ">", 1), "a > ?", List.of(1)}, {c("a", ">=", 1), "a >= ?", List.of(1)},
                {c("a", "<", 1), "a < ?", List.of(1)}, {c("a", "<=", 1), "a <= ?", List.of(1)},
                {c("a", "is_null", null), "a is null", List.of()}, {c("a", "is_null", "Y"), "a is null", List.of()},
                {c("a", "between", new Object[]{1, 2}), "a between ? and ?", List.of(1, 2)},
                {c("a", "between", List.of(1, 2)), "a between ? and ?", List.of(1, 2)},
                {c("a", "not_between", "1,2"), "a not between ? and ?", List.of("1", "2")},
                {c("a", "in", new Object[]{1, 2}), "a IN (?,?)", List.of(1, 2)}, {c("a", "in", "x"), "a = ?", List.of("x")},
                {c("a", "not_in", List.of(1, 2)), "a NOT IN (?,?)", List.of(1, 2)},
                {c("a", "like", "x"), "a like ?", List.of("%x%")}, {c("a", "not_like", "x"), "a not like ?", List.of("%x%")},
                {c("a", "like_left", "x"), "a like ?", List.of("%x")}, {c("a", "like_right", "x"), "a like ?", List.of("x%")}};
        for (Object[] t : cases) {
            SqlAndParameter sap = where((QueryCondition) t[0]);
            assertEquals(t[1], sap.getSql());
            assertEquals(t[2], sap.getSqlParameter());
        }
        // or() on the second condition sets the connector in front of it, and the brackets open
        // before b and close after c, which gives a = ? or (b = ? and c is null).
        SqlAndParameter group = where(c("a", "=", 1), c("b", "=", 2).or().leftBracket(), c("c", "is_null", null).rightBracket());
        assertEquals("a = ? or (b = ? and c is null)", group.getSql());
        assertEquals(List.of(1, 2), group.getSqlParameter());
        assertNull(where());
    }

    @Test
    void queryConditionErrors() {
        Object[][] cases = {
                {c("a", "=", null), "字段【a】查询条件有操作符号，但是没有提供筛选值，请提供！"},
                {c("a", null, 1), "字段【a】查询条件有筛选值，但是没有提供操作符号，请提供！"},
                {c(null, "=", 1), "此条查询条件有操作符号或筛选值，但是没有提供字段名，请提供！"},
                {c("a;drop", "=", 1), "查询条件字段名不合法！"}, {c("a", "=", 1).setAndOr("xor"), "查询条件连接符不合法"},
                {c("a", "=", 1).setLeftBracket("(select"), "查询条件左括号不合法！"},
                {c("a", "regexp", 1), "不支持的操作符号：regexp"}, {c("a", "between", 1), "必须是 Array,List,String 其中之一"}};
        for (Object[] t : cases) {
            // Each bad condition comes after a valid one, and the message is matched by contains
            // because it may carry more text around the expected part.
            DaoException e = assertThrows(DaoException.class, () -> where(c("z", "=", 0), (QueryCondition) t[0]));
            assertTrue(e.getMessage().contains((String) t[1]), e.getMessage());
        }
    }
}
