package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.impl.BaseEODaoImpl;

/** A caller's DAO class on the data source named by @DS. */
@DS("platform")
public class EoUserDaoImpl extends BaseEODaoImpl<EoUser> implements EoUserDao {
}
