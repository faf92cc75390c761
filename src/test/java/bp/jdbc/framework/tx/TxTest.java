/*
 * Tests Tx on proxy_user, which ProxyDb.createUsers fills before each test and drop removes after
 * it, so every test starts from the same three rows. A Tx is built from a data source name, from a
 * BaseDao or by runDef, and run hands a DAO to a lambda whose true return commits and whose false
 * return rolls back. The returned Promise reports success and any exception, and fires the success
 * or failure callback. Row counts read after a run show what was kept.
 */
package bp.jdbc.framework.tx;

import bp.jdbc.framework.DataSourceStoreManager;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.proxy.fixture.ProxyDb;
import bp.jdbc.framework.dao.proxy.fixture.ProxyUser;
import bp.jdbc.framework.processor.OneResultProcessor;
import com.alibaba.druid.pool.DruidDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TxTest {
    /**
     * Filled by the callbacks. JUnit makes a new test instance for each test method, so the list
     * starts empty every time.
     */
    final List<Object> calls = new ArrayList<>();

    @BeforeEach
    void create() throws Exception {
        ProxyDb.start();
        ProxyDb.createUsers();
    }

    @AfterEach
    void drop() throws Exception {
        ProxyDb.drop("proxy_user");
    }

    /**
     * Row count of proxy_user after a run, for example 3 from the fixture plus 2 after a commit
     * gives 5.
     */
    static int rows() throws Exception {
        OneResultProcessor.Result r = ProxyDb.DB.executeQuery("SELECT COUNT(*) FROM proxy_user", new OneResultProcessor());
        return ((Number) r.getValue()).intValue();
    }

    /** Two inserts and an update, then the outcome the caller asks for. */
    static Atomic twoInsertsThen(boolean outcome) {
        // Adds two rows: dan by SQL and eve by saveOne. The second saveOne on the same eve changes
        // her age to 70 rather than adding a row, since the count after commit is 5, not 6.
        return dao -> {
            dao.executeUpdate("INSERT INTO proxy_user (name, age) VALUES ('dan', 60)");
            ProxyUser eve = ProxyUser.of("eve", 69);
            dao.saveOne(eve);
            eve.setAge(70);
            dao.saveOne(eve);
            return outcome;
        };
    }

    Tx.Promise callbacks(Tx.Promise promise) {
        // The failure callback adds whatever it receives: null for a plain false, the thrown
        // exception otherwise.
        return promise.success(() -> calls.add("success")).failure(calls::add);
    }

    @Test
    void trueCommitsEveryStatement() throws Exception {
        Tx tx = Tx.ds("platform");
        Tx.Promise promise = callbacks(tx.run(twoInsertsThen(true)));
        assertTrue(promise.successful());
        assertNull(promise.exception());
        assertEquals(List.of("success"), calls);
        assertEquals(5, rows());
        // The same Tx runs again on a fresh connection.
        assertTrue(tx.run(dao -> dao.executeUpdate("DELETE FROM proxy_user WHERE age > 50") == 2).successful());
        assertEquals(3, rows());
    }

    @Test
    void falseRollsBackEveryStatement() throws Exception {
        Tx.Promise promise = callbacks(Tx.dao(new BaseDao("platform")).run(twoInsertsThen(false)));
        assertFalse(promise.successful());
        assertNull(promise.exception());
        // A false return is a failure without an exception, so the failure callback gets null.
        assertEquals(Arrays.asList((Object) null), calls);
        assertEquals(3, rows());
    }

    @Test
    void aThrowRollsBackAndIsReported() throws Exception {
        Tx.Promise promise = callbacks(Tx.runDef(dao -> {
            twoInsertsThen(true).run(dao);
            // This insert is expected to throw DaoException after dan and eve were written; the
            // rollback undoes them too, back to 3 rows.
            dao.executeUpdate("INSERT INTO proxy_user (name, age) VALUES ('ann', 1)");
            return true;
        }));
        assertFalse(promise.successful());
        assertInstanceOf(DaoException.class, promise.exception());
        // The failure callback receives the same exception object that exception() returns.
        assertEquals(List.of(promise.exception()), calls);
        assertEquals(3, rows());
    }

    @Test
    void aFailedAutoCommitRestoreStillReleasesTheConnection() {
        DruidDataSource pool = DataSourceStoreManager.getInstance().getDataSource("platform");
        int active = pool.getActiveCount();
        // With an XA transaction open, commit, rollback and restoring auto-commit all fail.
        Tx.Promise promise = Tx.ds("platform").run(dao -> dao.executeUpdate("XA START 'tx1'") >= 0);
        assertInstanceOf(DaoException.class, promise.exception());
        // Equal active counts show the connection went back to the pool although the closing steps
        // failed.
        assertEquals(active, pool.getActiveCount());
    }

    @Test
    void aNamedStoreIsUsed() {
        // The second argument names the store holding the data source; the lambda returns true
        // only if the session value read on that connection is 7.
        Tx.Promise promise = Tx.ds("proxyother", "proxystore").run(dao -> {
            OneResultProcessor.Result r = dao.executeQuery("SELECT @@session.div_precision_increment", new OneResultProcessor());
            return ((Number) r.getValue()).intValue() == 7;
        });
        assertTrue(promise.successful());
    }
}
