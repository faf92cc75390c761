/*
 * Spring FactoryBean that produces a DAO by handing its daoInterface property to DaoLocator. The
 * same class is reported as the object type, and returning true from isSingleton lets Spring
 * create the DAO once and cache it.
 */
package bp.jdbc.framework.dao.springsupport;

import bp.jdbc.framework.dao.proxy.DaoLocator;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.FactoryBean;

@Setter
@Getter
public class DaoFactoryBean<T> implements FactoryBean<T> {
    private Class<T> daoInterface;

    @Override
    public T getObject() throws Exception {
        return DaoLocator.lookup(daoInterface);
    }

    @Override
    public Class<?> getObjectType() {
        return daoInterface;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
