/*
 * Runs a plain-entity service and an aggregate service without Spring, built with new. The first
 * service's DAO is an EoUserDaoImpl instance; the aggregate service's DAO is a dynamic proxy.
 * Before each test the tables are dropped and created again, and after each test they are dropped,
 * so every test starts empty. Database failures reach the caller as ServiceException with the
 * DaoException as its cause.
 */
package bp.jdbc.framework.service;

import bp.jdbc.framework.TestDb;
import bp.jdbc.framework.dao.BaseDao;
import bp.jdbc.framework.dao.DaoException;
import bp.jdbc.framework.dao.eo.*;
import bp.jdbc.framework.dao.wrapper.ConditionQueryWrapper;
import bp.jdbc.framework.dao.wrapper.SqlQueryWrapper;
import bp.jdbc.framework.service.impl.AggregatedEOServiceImpl;
import bp.jdbc.framework.service.impl.BaseEOServiceImpl;
import bp.pub.exception.ServiceException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A caller's services outside Spring. */
class ServiceTest {
    /**
     * Has no body and differs from its base class only by its type arguments.
     */
    public static class UserService extends BaseEOServiceImpl<EoUser, EoUserDao> {
    }

    public static class AggService extends AggregatedEOServiceImpl<EoAggs.Agg, EoAggs.AggDao> {
    }

    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        TestDb.start();
        // Dropping first removes tables that an earlier failed run may have left behind.
        dropTables();
        dao.executeUpdate(EoUser.DDL);
        // EoAggs.DDL holds several statements, run one at a time.
        for (String ddl : EoAggs.DDL) dao.executeUpdate(ddl);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS eo_user");
        dao.executeUpdate(EoAggs.DROP);
    }

    @Test
    void eoServiceGetsItsDaoThroughServiceLoader() {
        UserService s = new UserService();
        assertInstanceOf(EoUserDaoImpl.class, s.getEODao());
        // insertOne returns the generated id, which later finds and deletes ann.
        Serializable id = s.insertOne(new EoUser("ann", 20, 0));
        s.save(new EoUser("bob", 21, 1));
        EoUser ann = s.getOneById(id);
        ann.age = 40;
        s.updateOneById(ann);
        assertEquals(40, s.getOne(new ConditionQueryWrapper<>(EoUser.class).eq("userName", "ann")).age);
        // Two rows exist: ann from insertOne and bob from save.
        assertEquals(2, s.getCount());
        assertEquals("ann", s.getPage(new SqlQueryWrapper<>(EoUser.class), new EoPage<>(2, 1)).getRecords().get(0).userName);
        s.deleteOneById(id);
        assertEquals(List.of("bob"), s.getAll().stream().map(e -> e.userName).toList());

        // The 50-character name makes the database reject the insert, and the service wraps that
        // failure.
        ServiceException e = assertThrows(ServiceException.class, () -> s.insertOne(new EoUser("x".repeat(50), 1, 1)));
        assertInstanceOf(DaoException.class, e.getCause());
    }

    @Test
    void aggregateServiceGetsItsDaoThroughDaoLocator() {
        AggService s = new AggService();
        // This DAO is a java.lang.reflect.Proxy, not a concrete class.
        assertTrue(Proxy.isProxyClass(s.getAggEODao().getClass()));
        EoAggs.Agg agg = new EoAggs.Agg();
        agg.head = new EoAggs.Head();
        agg.head.title = "h";
        EoAggs.Line line = new EoAggs.Line();
        line.item = "a";
        agg.body = List.of(line);
        // saveAggOne returns the aggregate with head.id filled in, which the later lookups and the
        // delete use.
        Integer hid = s.saveAggOne(agg).head.id;
        // body is cast element by element because the list is not typed as Line.
        assertEquals("a", ((EoAggs.Line) s.getAggOneByHid(hid).body.get(0)).item);
        assertEquals(1, s.getHeadList(new SqlQueryWrapper<>(EoAggs.Head.class)).size());
        s.deleteAggByHid(hid);
        // After the delete, the lookup gives null rather than throwing.
        assertNull(s.getAggOneByHid(hid));

        ServiceException e = assertThrows(ServiceException.class,
                () -> s.getAggList(new SqlQueryWrapper<>(EoAggs.Head.class).where("nothing = ?", 1)));
        assertInstanceOf(DaoException.class, e.getCause());
    }
}
