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

/** Job 6 of issue 4: a caller's services outside Spring. */
class ServiceTest {
    public static class UserService extends BaseEOServiceImpl<T4User, T4UserDao> {
    }

    public static class AggService extends AggregatedEOServiceImpl<T4Aggs.Agg, T4Aggs.AggDao> {
    }

    private final BaseDao dao = new BaseDao();

    @BeforeEach
    void tables() throws DaoException {
        TestDb.start();
        dropTables();
        dao.executeUpdate(T4User.DDL);
        for (String ddl : T4Aggs.DDL) dao.executeUpdate(ddl);
    }

    @AfterEach
    void dropTables() throws DaoException {
        dao.executeUpdate("DROP TABLE IF EXISTS t4_user");
        dao.executeUpdate(T4Aggs.DROP);
    }

    @Test
    void eoServiceGetsItsDaoThroughServiceLoader() {
        UserService s = new UserService();
        assertInstanceOf(T4UserDaoImpl.class, s.getEODao());
        Serializable id = s.insertOne(new T4User("ann", 20, 0));
        s.save(new T4User("bob", 21, 1));
        T4User ann = s.getOneById(id);
        ann.age = 40;
        s.updateOneById(ann);
        assertEquals(40, s.getOne(new ConditionQueryWrapper<>(T4User.class).eq("userName", "ann")).age);
        assertEquals(2, s.getCount());
        assertEquals("ann", s.getPage(new SqlQueryWrapper<>(T4User.class), new T4Page<>(2, 1)).getRecords().get(0).userName);
        s.deleteOneById(id);
        assertEquals(List.of("bob"), s.getAll().stream().map(e -> e.userName).toList());

        ServiceException e = assertThrows(ServiceException.class, () -> s.insertOne(new T4User("x".repeat(50), 1, 1)));
        assertInstanceOf(DaoException.class, e.getCause());
    }

    @Test
    void aggregateServiceGetsItsDaoThroughDaoLocator() {
        AggService s = new AggService();
        assertTrue(Proxy.isProxyClass(s.getAggEODao().getClass()));
        T4Aggs.Agg agg = new T4Aggs.Agg();
        agg.head = new T4Aggs.Head();
        agg.head.title = "h";
        T4Aggs.Line line = new T4Aggs.Line();
        line.item = "a";
        agg.body = List.of(line);
        Integer hid = s.saveAggOne(agg).head.id;
        assertEquals("a", ((T4Aggs.Line) s.getAggOneByHid(hid).body.get(0)).item);
        assertEquals(1, s.getHeadList(new SqlQueryWrapper<>(T4Aggs.Head.class)).size());
        s.deleteAggByHid(hid);
        assertNull(s.getAggOneByHid(hid));

        ServiceException e = assertThrows(ServiceException.class,
                () -> s.getAggList(new SqlQueryWrapper<>(T4Aggs.Head.class).where("nothing = ?", 1)));
        assertInstanceOf(DaoException.class, e.getCause());
    }
}
