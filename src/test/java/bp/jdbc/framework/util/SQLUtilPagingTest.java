/*
 * Checks SQLUtil.getPagingSQL, which wraps a query to fetch one page in the syntax of the named
 * dialect. The rows skipped are (page - 1) × size, so page 1 starts at offset 0.
 */
package bp.jdbc.framework.util;

import bp.jdbc.framework.dao.DaoException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The paging SQL for each dialect family: page 3 of size 10 starts at row 20.
 */
class SQLUtilPagingTest {
    private static final String SQL = "SELECT * FROM t";

    @Test
    void pagingSqlPerDialect() throws DaoException {
        assertEquals("SELECT * FROM t LIMIT 20,10", SQLUtil.getPagingSQL("mysql", SQL, 3, 10));
        // The dialect match ignores case, and MariaDB takes the MySQL LIMIT offset,count form.
        assertEquals("SELECT * FROM t LIMIT 0,10", SQLUtil.getPagingSQL("MariaDB", SQL, 1, 10));
        assertEquals("SELECT * FROM (SELECT * FROM t) t LIMIT 10 OFFSET 20", SQLUtil.getPagingSQL("postgresql", SQL, 3, 10));
        // Oracle nests ROWNUM: keep rows up to page × size = 30, then those above 20.
        assertEquals("SELECT * FROM (SELECT A.*,ROWNUM AS PAGE_ROWNO_ FROM (SELECT * FROM t) A WHERE ROWNUM <= 30) TOP_TABLE_"
                + " WHERE TOP_TABLE_.PAGE_ROWNO_ > 20", SQLUtil.getPagingSQL("oracle", SQL, 3, 10));
        // SQL Server numbers rows from 1, so page 3 covers rows 21 to 30.
        assertTrue(SQLUtil.getPagingSQL("sqlserver", SQL, 3, 10).endsWith("BETWEEN 21 AND 30"));
    }

    @Test
    void unknownOrMissingDialectIsRefused() {
        DaoException e = assertThrows(DaoException.class, () -> SQLUtil.getPagingSQL("nosuchdb", SQL, 1, 10));
        assertTrue(e.getMessage().contains("nosuchdb"));
        // A null dialect is refused in the same way.
        assertThrows(DaoException.class, () -> SQLUtil.getPagingSQL(null, SQL, 1, 10));
    }
}
