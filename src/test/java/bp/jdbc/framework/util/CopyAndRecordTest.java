/*
 * Checks CopyEOUtil and RecordDbUtil against eo_user and the eo aggregate tables, which are
 * dropped and created before each test and dropped after it. Copies must lose their primary keys
 * and their links to parent rows but keep data fields, so saving a copy adds new rows and fills
 * the links again. saveRecordList writes Record maps as rows of a named table, leaving columns a
 * record lacks as null.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.eo.EoAggs;
import bp.jdbc.framework.dao.eo.EoAggs.*;
import bp.jdbc.framework.dao.eo.EoUser;
import bp.jdbc.framework.dao.proxy.DaoLocator;
import bp.pub.exception.ServiceException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** CopyEOUtil copies saved as new rows, and RecordDbUtil.saveRecordList. */
class CopyAndRecordTest {
    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        TestDb.start();
        // Dropping first means each test starts from tables made fresh by the DDL.
        dropTables();
        dao.executeUpdate(EoUser.DDL);
        for (String ddl : EoAggs.DDL) dao.executeUpdate(ddl);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS eo_user");
        dao.executeUpdate(EoAggs.DROP);
    }

    private int count(String table) throws DaoException {
        // The table name is joined into the SQL as text; callers pass only the fixed names used
        // here.
        return dao.executeQuery("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    private static Line line(String item, Integer headId) {
        Line l = new Line();
        l.item = item;
        l.headId = headId;
        return l;
    }

    @Test
    void copiesDropKeysAndParentLinksAndSaveAsNewRows() throws Exception {
        EoUser ann = new EoUser("ann", 20, 0);
        dao.insertOne(ann);
        EoUser copy = CopyEOUtil.copyEO(ann);
        assertNull(copy.id);
        assertEquals("ann", copy.userName);
        dao.insertOne(copy);
        // Inserting the copy gets a new id, so the table then holds ann and her copy.
        assertNotEquals(ann.id, copy.id);
        assertEquals(2, dao.queryCount(EoUser.class));

        // copyEOs clears headId, the link to the parent, even on a line that was never saved.
        Line copied = CopyEOUtil.copyEOs(List.of(line("a", 7))).get(0);
        assertNull(copied.headId);
        assertEquals("a", copied.item);

        LineSub ls = new LineSub();
        ls.line = line("a", null);
        Sub sub = new Sub();
        sub.part = "x";
        ls.subs = List.of(sub);
        SubAgg agg = new SubAgg();
        agg.head = new Head();
        agg.head.title = "h";
        agg.body = List.of(ls);
        SubAggDao aggDao = DaoLocator.lookup(SubAggDao.class);
        // Saving the original fills its ids and links, so the copy below has real values to clear.
        aggDao.saveAggOne(agg);
        SubAgg aggCopy = CopyEOUtil.copyAggEOs(List.of(agg)).get(0);
        LineSub lsCopy = (LineSub) aggCopy.body.get(0);
        Sub subCopy = (Sub) lsCopy.subs.get(0);
        assertNull(aggCopy.head.id);
        assertNull(lsCopy.line.id);
        assertNull(lsCopy.line.headId);
        assertNull(subCopy.lineId);
        assertEquals("x", subCopy.part);
        aggDao.saveAggOne(aggCopy);
        assertNotEquals(agg.head.id, aggCopy.head.id);
        // saveAggOne sets the sub's headId from the newly saved head, restoring the link the copy
        // lost.
        assertEquals(aggCopy.head.id, subCopy.headId);
        // One original and one copy per table gives 2 heads, 2 lines and 2 subs.
        assertEquals(List.of(2, 2, 2), List.of(count("eo_head"), count("eo_line"), count("eo_sub")));

        Agg headless = new Agg();
        headless.body = List.of(line("b", null));
        // A missing head, and below a missing line, stay null in the copy.
        Agg headlessCopy = CopyEOUtil.copyAggEO(headless, Agg.class);
        assertNull(headlessCopy.head);
        assertEquals("b", ((Line) headlessCopy.body.get(0)).item);
        SubAgg lineless = new SubAgg();
        lineless.head = agg.head;
        lineless.body = List.of(new LineSub());
        assertNull(((LineSub) CopyEOUtil.copyAggEO(lineless, SubAgg.class).body.get(0)).line);
    }

    @Test
    void saveRecordListInsertsEachRecord() throws Exception {
        Record<String, Object> a = new Record<>(), b = new Record<>();
        a.put("user_name", "ann");
        a.put("age", 20);
        b.put("user_name", "bob");
        // Columns come from the array, not the records: b has no age and neither record has
        // status, so those are stored as null.
        RecordDbUtil.saveRecordList(dao, List.of(a, b), "eo_user", new String[]{"user_name", "age", "status"});
        assertEquals(List.of("ann", "bob"), dao.executeQuery("SELECT user_name FROM eo_user ORDER BY user_name", List.class));
        assertEquals(List.of(20), dao.executeQuery("SELECT age FROM eo_user WHERE age IS NOT NULL", List.class));
        // Both rows have status null, since neither record set it.
        assertEquals(2, dao.<Integer>executeQuery("SELECT COUNT(*) FROM eo_user WHERE status IS NULL", Integer.class));
        // An unknown table comes back as ServiceException.
        assertThrows(ServiceException.class, () -> RecordDbUtil.saveRecordList(dao, List.of(a), "eo_none", new String[]{"user_name"}));
    }
}
