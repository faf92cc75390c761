package bp.jdbc.framework.dao.eo;

import bp.jdbc.framework.dao.itf.BaseEODao;

/** A caller's typed DAO interface, looked up through DaoLocator or (services) ServiceLoader. */
public interface EoUserDao extends BaseEODao<EoUser> {
}
