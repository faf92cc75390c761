/*
 * Checks SqlParameter.create and its add methods against expected lists, and checks
 * SQLUtil.getRawSql's text with the values filled in.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.paramtype.NullParamType;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.lang.BPBoolean;
import org.junit.jupiter.api.Test;

import java.sql.Types;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * How positional values are collected and shown: nested parameters flatten in order, absent ones add nothing.
 */
class SqlParameterTest {
    @Test
    void nestedParametersFlattenInOrderAndAbsentOnesAddNothing() {
        SqlParameter set = SqlParameter.create("a", 1);
        SqlParameter where = null;
        // The null where adds nothing and the nested parameters are flattened, giving a, 1, 2.
        SqlParameter all = SqlParameter.create(set, where, SqlParameter.create(2));
        assertEquals(List.of("a", 1, 2), all);

        all.addParam(where);
        all.addParams(3, 4);
        all.addParamsToFront("head", 0);
        assertEquals(List.of("head", 0, "a", 1, 2, 3, 4), all);
        assertTrue(SqlParameter.create().isEmpty());
    }

    @Test
    void rawSqlQuotesStringsAndPrintsNulls() {
        SqlParameter p = SqlParameter.create("x", 5, new NullParamType(Types.VARCHAR), new BPBoolean(true));
        // A NullParamType prints as null and BPBoolean true as 'Y'. The ? inside quotes is left
        // alone.
        assertEquals("UPDATE t SET a = 'x', b = 5, c = null WHERE d = 'Y' AND e = '?'",
                SQLUtil.getRawSql("UPDATE t SET a = ?, b = ?, c = ? WHERE d = ? AND e = '?'", p));
    }
}
