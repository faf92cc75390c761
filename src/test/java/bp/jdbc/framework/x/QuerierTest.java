/*
 * Runs Querier, a fluent builder of SELECT statements, against proxy_user, which is created once
 * for the class and only read by the tests. A query is built from select, from, where and params,
 * from QueryCondition objects, from a bean class or from raw SQL. result() runs it and gives a
 * QuerierResult that turns rows into records, maps, beans or counts. page() splits the same query
 * into pages that can be walked. The asserted names show the fixture's ages: bob 40, cid 50, and
 * ann from 30 to 35.
 */
package bp.jdbc.framework.x;

import bp.jdbc.framework.dao.QueryCondition;
import bp.jdbc.framework.dao.proxy.fixture.ProxyDb;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUser;
import bp.jdbc.framework.util.Record;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class QuerierTest {
    /** A caller's own Record type. */
    public static class ProxyRecord extends Record<String, Object> {
    }

    @BeforeAll
    static void create() throws Exception {
        ProxyDb.start();
        ProxyDb.createUsers();
    }

    @AfterAll
    static void drop() throws Exception {
        ProxyDb.drop("proxy_user");
    }

    /**
     * Takes the name column of each record, keeping row order.
     */
    static List<Object> names(List<Record> records) {
        return records.stream().map(r -> r.get("name")).toList();
    }

    static QueryCondition ageFrom(int min) {
        // Condition age >= min, given to Querier instead of a where string.
        return new QueryCondition().set("age", QueryCondition.OPERATOR_GT_EQ, min);
    }

    @Test
    void selectFromWhereGivesEveryResultShape() {
        Querier q = Querier.use("platform");
        q.select("name, age").from("proxy_user").where("age >= ?").params(40).orderBy("id");
        Querier.QuerierResult result = q.result();
        assertEquals(List.of("bob", "cid"), names(result.toRecordList(null)));
        assertEquals("bob", result.toRecord(null).get("name"));
        // toMap keys by the first column and gives the second as text, so age 40 becomes "40".
        assertEquals(Map.of("bob", "40", "cid", "50"), result.toMap("name", "age"));
        // toRecordMap keys whole records by name, with age kept as a number.
        assertEquals(50, ((Record) result.toRecordMap("name", null).get("cid")).get("age"));
        assertEquals(2, result.count());
        assertTrue(result.hasData());
        assertInstanceOf(ProxyRecord.class, result.toRecord(null, ProxyRecord.class));
        assertInstanceOf(ProxyRecord.class, result.toRecordList(null, ProxyRecord.class).get(1));
        // sql() takes a full statement; no user is older than 99, so there is no data.
        assertFalse(Querier.use("platform").sql("SELECT * FROM proxy_user WHERE age > ?").params(99).result().hasData());
    }

    @Test
    void conditionsFilterWithFromAndWithBean() {
        Querier q = Querier.use("platform");
        q.select("name").from("proxy_user").conditions(ageFrom(40));
        assertEquals(List.of("bob", "cid"), names(q.result().toRecordList(null)));

        // bean() needs no from: both the table and the result type come from ProxyUser.
        Querier.QuerierResult beans = Querier.use("platform", "default").bean(ProxyUser.class).conditions(ageFrom(40)).orderBy("id").result();
        assertEquals(List.of("bob", "cid"), beans.<ProxyUser>toList().stream().map(ProxyUser::getName).toList());
        ProxyUser[] array = beans.toArray();
        assertEquals(2, array.length);
        assertEquals("bob", beans.<ProxyUser>toFirst().getName());
        assertEquals(2, beans.count());
    }

    @Test
    void groupByAndRawSql() {
        Querier q = Querier.use("platform");
        q.select("age > 35 AS old, COUNT(*) AS n").from("proxy_user").groupBy("age > 35").orderBy("old");
        // The boolean group key sorts false first: ann alone, then bob and cid, so the counts are
        // 1 and 2.
        assertEquals(List.of(1L, 2L), q.result().toRecordList(null).stream().map(r -> ((Number) r.get("n")).longValue()).toList());
        Querier raw = Querier.use("platform");
        raw.sql("SELECT name FROM proxy_user WHERE age = ?").params(50);
        assertEquals("cid", raw.result().toRecord(null).get("name"));
    }

    @Test
    void pagesWalkAndCount() {
        Querier q = Querier.use("platform");
        q.select("name").from("proxy_user").conditions(ageFrom(30)).orderBy("id");
        // Three matching rows at two a page make two pages, which countCache reports.
        Querier.Page page = q.page(2);
        assertEquals(2, page.countCache());
        assertEquals(List.of("ann", "bob"), names(page.first().toRecordList(null)));
        assertEquals(List.of("cid"), names(page.next().toRecordList(null)));
        // next on the last page stays there.
        assertEquals(List.of("cid"), names(page.next().toRecordList(null)));
        assertEquals(List.of("ann", "bob"), names(page.previous().toRecordList(null)));
        assertEquals(List.of("cid"), names(page.last().toRecordList(null)));
        assertEquals(List.of("ann", "bob"), names(page.go(1).toRecordList(null)));
        // count gives the same total of two pages.
        assertEquals(2, page.count());
        // Pages are numbered from 1, so page 0 is rejected.
        assertThrows(QuerierException.class, () -> page.go(0));
    }
}
