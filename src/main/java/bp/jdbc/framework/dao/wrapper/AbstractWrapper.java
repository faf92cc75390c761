/*
 * Common base for wrappers that hold the entity class they query. getEOClass throws
 * WrapperException until setEOClass has supplied a class. clone returns a deep copy made by
 * PubUtil.deepCopy.
 */
package bp.jdbc.framework.dao.wrapper;

import bp.jdbc.framework.entityobject.BaseEO;
import bp.pub.util.PubUtil;

import java.io.Serializable;

/**
 * 构造方法实体类共用
 * @param <T>
 */
public abstract class AbstractWrapper<T extends BaseEO,This extends AbstractWrapper<T,This>>
        implements Cloneable, Serializable
        ,IEOClass<T>
{

    private Class<T> eoClazz;


    @Override
    public void setEOClass(Class<T> eoClazz) {
        this.eoClazz = eoClazz;
    }

    @Override
    public Class<T> getEOClass() {
        checkEOClass();
        return eoClazz;
    }

    private void checkEOClass(){
        if(eoClazz == null){
            throw new WrapperException("EOClass不能为空，请在构造参数中传入或者调用setEOClass设置！");
        }
    }

    /**
     * 深拷贝
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public This clone() throws CloneNotSupportedException {
        try {
            return (This) PubUtil.deepCopy(this);
        } catch (Exception e) {
            // Only the message survives; the original exception's cause and stack trace are
            // dropped.
            throw new CloneNotSupportedException(e.getMessage());
        }
    }
}
