/*
 * DAO implementation contract: created reflectively, then given its entity class and interface
 * @DS.
 */
package bp.jdbc.framework.dao.proxy;

import bp.jdbc.framework.annotation.db.DS;
import bp.jdbc.framework.dao.ds.IDataSource;

public interface IEOPostInitProxy extends IDataSource {

    void postInitProxy(Class eoClass, DS daoInterfaceDS);
}
