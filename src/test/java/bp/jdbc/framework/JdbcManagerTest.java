/*
 * Each test gets a freshly created jdbc_item table through the default JdbcManager, then writes
 * rows and reads them back through the manager's update, query, count, page, call and transaction
 * methods. createTable and dropTable bracket every test: recreating the table makes AUTO_INCREMENT
 * ids start at 1, and any procedure a test created is dropped before the manager is released.
 * Results are checked through processors that shape rows into beans, Records, maps, lists or a
 * flag. The last test captures System.err to check the logged SQL.
 */
package bp.jdbc.framework;

import bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy.CamelHumpFieldConvertStrategy;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.eo.EoPage;
import bp.jdbc.framework.paramtype.BlobParamType;
import bp.jdbc.framework.paramtype.ClobParamType;
import bp.jdbc.framework.paramtype.NullParamType;
import bp.jdbc.framework.processor.*;
import bp.jdbc.framework.util.Record;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Plain SQL, result processors, transactions and SQL logging through JdbcManager on the tests' database.
 */
class JdbcManagerTest {
    /**
     * Created in createTable and released in dropTable, so each test has its own instance.
     */
    private JdbcManager manager;

    /** A caller's bean: columns map to its fields through the data source's CamelHump strategy. */
    public static class Item {
        /**
         * The class has no setters and no constructor that sets these fields, so their values are
         * only those the bean processors fill from the item_name-style columns. price has no
         * getter and is never read back from an Item.
         */
        private Integer id;
        private String itemName;
        private BigDecimal price;

        public Integer getId() {
            return id;
        }

        public String getItemName() {
            return itemName;
        }
    }

    @BeforeEach
    void createTable() throws Exception {
        TestDb.start();
        manager = JdbcManager.newInstance();
        // Dropped first so a table left by a failed run does not block the create, and so id
        // counting restarts at 1.
        manager.executeUpdate("DROP TABLE IF EXISTS jdbc_item");
        manager.executeUpdate("CREATE TABLE jdbc_item (id INT AUTO_INCREMENT PRIMARY KEY, item_name VARCHAR(40), price DECIMAL(10,2),"
                + " born DATE, note TEXT, data BLOB, big BIGINT)");
    }

    @AfterEach
    void dropTable() throws Exception {
        manager.executeUpdate("DROP TABLE IF EXISTS jdbc_item");
        // These procedures are created by countsPagesAndCallsProcedure and
        // logsStatementsWithParametersFilledIn. Dropping them in every teardown keeps the next
        // CREATE PROCEDURE from failing.
        manager.executeUpdate("DROP PROCEDURE IF EXISTS jdbc_add");
        manager.executeUpdate("DROP PROCEDURE IF EXISTS jdbc_sum");
        manager.release();
    }

    private void insert(String name, double price) throws DaoException {
        // The double is bound as given. DECIMAL(10,2) stores 1.5 as 1.50 and 3 as 3.00, which the
        // processor test expects.
        manager.executeUpdate("INSERT INTO jdbc_item (item_name, price) VALUES (?, ?)", SqlParameter.create(name, price));
    }

    @Test
    void updatesBindEveryParameterTypeAndReturnGeneratedKey() throws Exception {
        // With the key column "id" the call returns the generated key rather than a row count. The
        // first row of a fresh table gets 1.
        int id = manager.executeUpdate("INSERT INTO jdbc_item (item_name, price, born, note, data) VALUES (?, ?, ?, ?, ?)",
                SqlParameter.create("pen", new BigDecimal("2.50"), java.sql.Date.valueOf("2020-02-29"),
                        new ClobParamType("long text"), new BlobParamType(new byte[]{1, 2, 3})), "id");
        assertEquals(1, id);
        // 9000000001 is beyond int range, so this checks that a BigInteger binds into BIGINT; the
        // value comes back as a Long.
        manager.executeUpdate("UPDATE jdbc_item SET big = ? WHERE id = ?", SqlParameter.create(new BigInteger("9000000001"), id));
        // Without a key column the result is the affected row count. Each NullParamType binds SQL
        // NULL for its column type.
        assertEquals(1, manager.executeUpdate("INSERT INTO jdbc_item (item_name, price, born) VALUES (?, ?, ?)",
                SqlParameter.create(new NullParamType(Types.VARCHAR), 7, new NullParamType(Types.DATE))));

        Record pen = manager.executeQuery("SELECT * FROM jdbc_item WHERE id = ?", SqlParameter.create(id), new RecordProcessor());
        assertEquals("pen", pen.getString("item_name"));
        assertEquals(new BigDecimal("2.50"), pen.get("price"));
        // getString uses the value's toString, so the DATE column reads as 2020-02-29.
        assertEquals("2020-02-29", pen.getString("born"));
        assertEquals("long text", pen.getString("note"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) pen.get("data"));
        assertEquals(9000000001L, pen.get("big"));
        // Only the row inserted with price 7 matches. Both of its columns are NULL, and
        // OneRowProcessor keeps them as null entries. Arrays.asList is used because List.of
        // rejects nulls.
        List<Object> nulls = manager.executeQuery("SELECT item_name, born FROM jdbc_item WHERE price = 7", new OneRowProcessor());
        assertEquals(Arrays.asList(null, null), nulls);
    }

    @Test
    void eachResultProcessorShapesTheRows() throws Exception {
        insert("pen", 1.5);
        insert("ink", 3);
        String all = "SELECT id, item_name, price FROM jdbc_item ORDER BY id";

        // The bean processor takes only the first row, and rows are ordered by id, so the result
        // is pen.
        Item first = manager.executeQuery(all, new BeanProcessor<>(Item.class));
        assertEquals("pen", first.getItemName());
        List<Item> items = manager.executeQuery(all, new BeanListProcessor<>(Item.class));
        assertEquals(2, items.size());
        // Keyed by the value of the item_name column.
        Map<Object, Item> byName = manager.executeQuery(all, new BeanMapProcessor<>("item_name", Item.class));
        assertEquals(2, byName.get("ink").getId());
        assertEquals(2, manager.<List<Record>>executeQuery(all, new RecordListProcessor()).size());
        // Keyed by the id column, so get(1) finds the row for id 1.
        assertEquals("pen", manager.<Map<Object, Record>>executeQuery(all, new RecordMapProcessor("id")).get(1).getString("item_name"));
        // The listed columns are joined with commas in the given order: price 1.50, then pen.
        assertEquals("1.50,pen", manager.<Map>executeQuery(all, new MapProcessor("id", new String[]{"price", "item_name"})).get(1));
        assertEquals("ink", manager.<OneResultProcessor.Result>executeQuery("SELECT item_name FROM jdbc_item WHERE id = 2", new OneResultProcessor()).getValue());
        assertEquals(List.of("pen", "ink"), manager.executeQuery("SELECT item_name FROM jdbc_item ORDER BY id", new OneColumnProcessor()));
        // The first row's columns, in select order.
        assertEquals(List.of(1, "pen", new BigDecimal("1.50")), manager.executeQuery(all, new OneRowProcessor()));
        List<Object[]> rows = manager.executeQuery(all, new ArrayListProcessor());
        assertArrayEquals(new Object[]{2, "ink", new BigDecimal("3.00")}, rows.get(1));
        assertTrue(manager.<Boolean>executeQuery(all, new HasDataProcessor()));
        // No row has id 9.
        assertFalse(manager.<Boolean>executeQuery("SELECT * FROM jdbc_item WHERE id = ?", SqlParameter.create(9), new HasDataProcessor()));
    }

    @Test
    void countsPagesAndCallsProcedure() throws Exception {
        for (int i = 1; i <= 5; i++) {
            insert("n" + i, i);
        }
        // The rows are priced 1 to 5, so price > 1 leaves 4.
        assertEquals(4, manager.executeQueryCount("SELECT * FROM jdbc_item WHERE price > ?", SqlParameter.create(1)));
        // Page 3 with two rows per page, as the asserts show: 5 rows give 3 pages, and page 3
        // holds only the fifth row, n5.
        EoPage<Record> page = new EoPage<>(3, 2);
        manager.executeQueryPage("SELECT * FROM jdbc_item ORDER BY id", new RecordListProcessor(), page);
        assertEquals(5, page.getTotal());
        assertEquals(3, page.getPages());
        assertEquals(1, page.getRecords().size());
        assertEquals("n5", page.getRecords().get(0).getString("item_name"));

        // The procedure is created through executeUpdate and dropped in dropTable.
        manager.executeUpdate("CREATE PROCEDURE jdbc_add(IN n VARCHAR(40)) INSERT INTO jdbc_item (item_name) VALUES (n)");
        manager.executeCall("{CALL jdbc_add(?)}", SqlParameter.create("called"));
        // Five inserted rows plus the one the procedure added.
        assertEquals(6, manager.executeQueryCount("SELECT * FROM jdbc_item"));
    }

    @Test
    void namedAndCallerConnectionManagersReachTheSameTable() throws Exception {
        insert("pen", 1);
        // Both named forms see the row written through the default manager.
        assertEquals(1, JdbcManager.newInstance("platform").executeQueryCount("SELECT * FROM jdbc_item"));
        assertEquals(1, JdbcManager.newInstance("platform", "default").executeQueryCount("SELECT * FROM jdbc_item"));
        try (Connection connection = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD)) {
            // A caller's own connection is wrapped with an explicit convert strategy.
            // try-with-resources closes that connection after the check.
            JdbcManager own = JdbcManager.newInstance(connection, new CamelHumpFieldConvertStrategy());
            assertEquals("pen", own.<Item>executeQuery("SELECT * FROM jdbc_item", new BeanProcessor<>(Item.class)).getItemName());
        }
    }

    @Test
    void transactionCommitsBatchesRollsBackAndReturnsKeysInOrder() throws Exception {
        JdbcSession session = manager.getJdbcSession();
        JdbcTransaction tx = session.createTransaction();
        // One plain SQL and two parameterised uses of the same SQL; executeBatch counts all three
        // inserts.
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES ('a')");
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES (?)", SqlParameter.create("b"));
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES (?)", SqlParameter.create("c"));
        assertEquals(3, tx.executeBatch());
        tx.commit();

        tx = session.createTransaction();
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES (?)", SqlParameter.create("lost"));
        tx.executeBatch();
        // Rolled back after executeBatch, so "lost" is not kept and the count stays 3.
        tx.rollback();
        assertEquals(3, manager.executeQueryCount("SELECT * FROM jdbc_item"));

        tx = session.createTransaction();
        // With the key column named, executePrimaryKeyBatch returns the generated ids in the order
        // the rows were added.
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES (?)", SqlParameter.create("d"), "id");
        tx.addBatch("INSERT INTO jdbc_item (item_name) VALUES (?)", SqlParameter.create("e"), "id");
        Integer[] keys = tx.executePrimaryKeyBatch();
        tx.commit();
        tx.release();
        List<Object> stored = manager.executeQuery("SELECT id FROM jdbc_item WHERE item_name IN ('d', 'e') ORDER BY item_name", new OneColumnProcessor());
        // Ordering by item_name puts d before e, matching the key order. The array is wrapped in
        // an ArrayList so both sides compare as lists.
        assertEquals(stored, new ArrayList<>(Arrays.asList(keys)));
    }

    @Test
    void logsStatementsWithParametersFilledIn() throws Exception {
        manager.executeUpdate("CREATE PROCEDURE jdbc_sum(IN a INT, IN b INT, OUT c INT) SET c = a + b");
        // System.err is swapped for a buffer so the logged SQL can be read. The finally block
        // restores it and switches formatSql back on, so later tests see the default store's
        // formatting unchanged.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Logged formatted, with 'pen' quoted and 2 written as a number, as the first text
            // assertion expects.
            manager.executeQuery("select item_name from jdbc_item where item_name = ? and price > ?", SqlParameter.create("pen", 2), new HasDataProcessor());
            // From here on the logged SQL stays on one line.
            bp.jdbc.framework.context.BPJdbcContext.getInstance().getBPJdbcProperties("default").setFormatSql(false);
            manager.executeQuery("select item_name from jdbc_item where id = ?", SqlParameter.create(5), new HasDataProcessor());
            // Only two values are bound. The third ? is the OUT parameter, registered on the
            // returned statement before execute, and it stays as ? in the log. 19 + 23 gives 42.
            CallableStatement call = manager.executeCallReturn("{call jdbc_sum(?, ?, ?)}", SqlParameter.create(19, 23));
            call.registerOutParameter(3, Types.INTEGER);
            call.execute();
            assertEquals(42, call.getInt(3));
        } finally {
            System.setErr(err);
            bp.jdbc.framework.context.BPJdbcContext.getInstance().getBPJdbcProperties("default").setFormatSql(true);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("SELECT item_name\nFROM jdbc_item\nWHERE item_name = 'pen'\n\tAND price > 2"), text);
        assertTrue(text.contains("select item_name from jdbc_item where id = 5"), text);
        assertTrue(text.contains("{call jdbc_sum(19, 23, ?)}"), text);
    }
}
