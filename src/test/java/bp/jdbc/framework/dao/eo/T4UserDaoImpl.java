package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.impl.BaseEODaoImpl;

/** A caller's DAO class on the data source named by @DS. */
@DS("platform")
public class T4UserDaoImpl extends BaseEODaoImpl<T4User> implements T4UserDao {
}
