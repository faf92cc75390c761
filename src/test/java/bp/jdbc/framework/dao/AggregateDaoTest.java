/*
 * Exercises the aggregate DAO interfaces that DaoLocator.lookup returns, against the eo_* tables
 * defined in EoAggs. The tables are recreated before each test and dropped after it through a
 * plain BaseDao on the store that TestDb.start opens. An aggregate pairs a head row with one or
 * more named lists of child rows, and children can have children of their own. Tests save, read
 * back, change child rows through their eo state, and delete, then count rows directly to confirm
 * what reached the database.
 */
package bp.jdbc.framework.dao;

import bp.jdbc.framework.SqlParameter;
import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.eo.EoAggs;
import bp.jdbc.framework.dao.eo.EoAggs.*;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import bp.jdbc.framework.dao.wrapper.ConditionQueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlUpdateWrapper;
import bp.jdbc.framework.entityobject.BaseEO;
import bp.jdbc.framework.entityobject.SonEO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Aggregates through AggregatedEODao proxies from DaoLocator. */
class AggregateDaoTest {
    /**
     * Used only for DDL and row counts, outside the aggregate proxies.
     */
    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        // start returns at once if the default store is already up, so calling it before every
        // test is cheap.
        TestDb.start();
        // Tables are dropped first in case an earlier run stopped before its @AfterEach ran.
        dropTables();
        for (String ddl : EoAggs.DDL) dao.executeUpdate(ddl);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate(EoAggs.DROP);
    }

    private static Head head(String title) {
        Head h = new Head();
        h.title = title;
        return h;
    }

    private static <T extends BaseEO> T row(T eo, String text) {
        // The attribute set depends on the class: Line gets "item", Note gets "text", and any
        // other class, such as Sub or Sub2, gets "part".
        eo.setAttributeValue(eo instanceof Line ? "item" : eo instanceof Note ? "text" : "part", text);
        return eo;
    }

    private int count(String table) throws DaoException {
        // The table name is concatenated into the SQL, so only the fixed names used in this class
        // are passed.
        return dao.executeQuery("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    private static List<String> items(List<? extends SonEO> lines) {
        // The cast assumes every child in the list is a Line.
        return lines.stream().map(l -> ((Line) l).item).toList();
    }

    @Test
    void headWithLines() throws Exception {
        AggDao aggDao = DaoLocator.lookup(AggDao.class);
        Agg agg = new Agg();
        agg.head = head("h1");
        agg.body = new ArrayList<>(Arrays.asList(row(new Line(), "a"), row(new Line(), "b")));
        // Saving fills in the head's generated id, copies it into each line's headId, and leaves
        // each line in eo state -1.
        Agg saved = aggDao.saveAggOne(agg);
        Integer hid = saved.head.id;
        assertNotNull(hid);
        assertTrue(saved.body.stream().allMatch(l -> hid.equals(((Line) l).headId) && ((Line) l).getEoState() == -1));

        Agg read = aggDao.queryAggOneByHid(hid);
        assertEquals(List.of("a", "b"), items(read.body));
        ((Line) read.body.get(0)).setEoState(2);
        read.body = new ArrayList<>(read.body);
        read.body.add(row(new Line(), "c"));
        read.head.title = "h1b";
        // The save drops "a" and adds "c", leaving "b" and "c", and a fresh read by head id shows
        // the same.
        assertEquals(List.of("b", "c"), items(aggDao.saveAggOne(read).body));
        // The child lists come back keyed by field name, here "body".
        Map<String, List<SonEO>> bodies = aggDao.queryBodyListByHid(hid);
        assertEquals(List.of("b", "c"), items(bodies.get("body")));
        assertEquals("h1b", aggDao.queryAggOne(new ConditionQueryWrapper<>(Head.class).eq("title", "h1b")).head.title);

        Agg other = new Agg();
        other.head = head("h2");
        other.body = List.of(row(new Line(), "z"));
        aggDao.saveAgg(other);
        // Two heads now exist: h1b and h2.
        assertEquals(2, aggDao.queryAggList(new SqlQueryWrapper<>(Head.class)).size());
        assertEquals(1, aggDao.queryHeadList(new SqlQueryWrapper<>(Head.class).where("title = ?", "h2")).size());

        // An aggregate DAO for OrphanAggDao cannot link children to a head, and the DaoException
        // names @ParentIdField.
        DaoException orphan = assertThrows(DaoException.class, () -> DaoLocator.lookup(OrphanAggDao.class).queryAggOneByHid(hid));
        assertTrue(orphan.getMessage().contains("@ParentIdField"), orphan.getMessage());

        // Deleting h1b also deletes its two lines; only h2's line is left.
        aggDao.deleteAgg(new SqlUpdateWrapper<>(Head.class).where("title = ?", "h1b"));
        assertNull(aggDao.queryAggOneByHid(hid));
        assertEquals(1, count("eo_line"));
        aggDao.deleteAggByHid(other.head.id);
        assertEquals(0, count("eo_head") + count("eo_line"));

        // A 30-character item is too long for its column, so the save fails, and no head row is
        // left behind.
        Agg tooLong = new Agg();
        tooLong.head = head("h3");
        tooLong.body = List.of(row(new Line(), "x".repeat(30)));
        DaoException e = assertThrows(DaoException.class, () -> aggDao.saveAgg(tooLong));
        assertTrue(e.getMessage().contains("Data too long"));
        assertEquals(0, count("eo_head"));
    }

    @Test
    void headWithLinesThatHaveSubRows() throws Exception {
        SubAggDao aggDao = DaoLocator.lookup(SubAggDao.class);
        List<java.io.Serializable> hids = new ArrayList<>();
        // Two aggregates, each with one line and two sub rows; each sub gets both the head id and
        // its line's id.
        for (String title : new String[]{"h1", "h2"}) {
            LineSub ls = new LineSub();
            ls.line = row(new Line(), "a");
            ls.subs = List.of(row(new Sub(), "x"), row(new Sub(), "y"));
            SubAgg agg = new SubAgg();
            agg.head = head(title);
            agg.body = List.of(ls);
            aggDao.saveAggOne(agg);
            hids.add(agg.head.id);
            Sub sub = (Sub) ls.subs.get(1);
            assertEquals(agg.head.id, sub.headId);
            assertEquals(ls.line.id, sub.lineId);
        }
        LineSub read = (LineSub) aggDao.queryAggOneByHid(hids.get(1)).body.get(0);
        assertEquals("a", read.line.item);
        assertEquals(List.of("x", "y"), read.subs.stream().map(s -> ((Sub) s).part).toList());

        // Passing a list of head ids deletes both aggregates, along with their lines and subs.
        aggDao.deleteAggByHid(hids);
        assertEquals(0, count("eo_head") + count("eo_line") + count("eo_sub"));
    }

    @Test
    void savedAggregatesLeaveOutWhatWasDeleted() throws Exception {
        SubAggDao aggDao = DaoLocator.lookup(SubAggDao.class);
        LineSub ls = new LineSub();
        ls.line = row(new Line(), "a");
        ls.subs = List.of(row(new Sub(), "x"));
        SubAgg agg = new SubAgg();
        agg.head = head("h1");
        agg.body = List.of(ls);
        aggDao.saveAggOne(agg);
        // Marking the only sub for deletion empties the saved list and the eo_sub table.
        ls.subs.get(0).setEoState(2);
        assertEquals(List.of(), ((LineSub) aggDao.saveAggOne(agg).body.get(0)).subs);
        assertEquals(0, count("eo_sub"));

        // Marking the head itself for deletion makes the save return null and removes the head
        // row.
        agg.head.setEoState(2);
        assertNull(aggDao.saveAggOne(agg));
        assertEquals(0, count("eo_head"));

        // MultiAgg sets its children through setTableEOs under table names; the sub below the line
        // is still saved.
        MultiSub ms = new MultiSub();
        ms.line = row(new Line(), "b");
        ms.setTableEOs("subs", List.of(row(new Sub(), "y")));
        MultiAgg multi = new MultiAgg();
        multi.head = head("h2");
        multi.setTableEOs("lines", List.of(ms));
        assertNotNull(DaoLocator.lookup(MultiAggDao.class).saveAggOne(multi).head.id);
        assertEquals(1, count("eo_sub"));
    }

    @Test
    void severalChildTables() throws Exception {
        // The head has "lines" and "notes", and each line has "subs" and "subs2". The checks below
        // read every list back and expect the line's id in Sub2's lineId.
        MultiAggDao aggDao = DaoLocator.lookup(MultiAggDao.class);
        MultiSub ms = new MultiSub();
        ms.line = row(new Line(), "a");
        ms.setTableEOs("subs", List.of(row(new Sub(), "x")));
        ms.setTableEOs("subs2", List.of(row(new Sub2(), "y")));
        MultiAgg agg = new MultiAgg();
        agg.head = head("h1");
        agg.setTableEOs("lines", List.of(ms));
        agg.setTableEOs("notes", List.of(row(new Note(), "n")));
        Integer hid = aggDao.saveAggOne(agg).head.id;

        MultiAgg read = aggDao.queryAggOneByHid(hid);
        assertEquals("n", ((Note) read.getTableEOs("notes").get(0)).text);
        MultiSub readSub = (MultiSub) read.getTableEOs("lines").get(0);
        assertEquals("a", readSub.line.item);
        Sub2 sub2 = (Sub2) readSub.getTableEOs("subs2").get(0);
        assertEquals("y", sub2.part);
        assertEquals(readSub.line.id, sub2.lineId);
        assertEquals("x", ((Sub) readSub.getTableEOs("subs").get(0)).part);

        // One delete by head id clears all five tables.
        aggDao.deleteAggByHid(hid);
        assertEquals(0, count("eo_head") + count("eo_line") + count("eo_note") + count("eo_sub") + count("eo_sub2"));
    }
}
