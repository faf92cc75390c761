package bp.jdbc.framework.dao.ds;

import bp.jdbc.framework.dao.BaseDao;
import bp.pub.util.BeanReflectUtil;
import bp.pub.util.SpringUtil;

/**
 *@description :
 * 数据源设置接口，默认数据源存储名为 “default”。
 */
public interface IDataSource {

    /**
     * 设置数据源。默认数据源存储名：default
     * @param dsName 数据源名：“数据源名” 或者 “#{数据源名}” 或者 “${数据源名}”
     */
    default void setDs(String dsName){
       // Calls without a store name all use the store name "default".
       setDs(dsName,"default");
    }

    /**
     * 设置数据源，以及获取指定的存储名 dsStoreName
     * @param dsName 数据源名：“数据源名” 或者 “#{数据源名}” 或者 “${数据源名}”
     */
    default void setDs(String dsName,String dsStoreName){
        // dsName must not be null, since contains is called on it first. Placeholders are resolved
        // only in a Spring environment; otherwise the name goes to BaseDao unchanged, including
        // any #{ or ${ text.
        if((dsName.contains("#{")||dsName.contains("${")||(dsStoreName!=null && (dsStoreName.contains("#{")||dsStoreName.contains("${")))) && SpringUtil.isSpringEnv()){
            Object env =  BeanReflectUtil.invoke(true,"bp.spring.util.SpringContextUtil",
                    "getEnvironment");
            dsName= (String)BeanReflectUtil.
                    invokeInstance(env,
                                    "resolvePlaceholders",
                                    new Class[]{String.class},
                                    new Object[] { dsName }
                                   );
            // The store name is resolved when it holds a placeholder, also with a plain dsName.
            if(dsStoreName!=null && (dsStoreName.contains("#{")||dsStoreName.contains("${"))){
                dsStoreName= (String)BeanReflectUtil.
                        invokeInstance(env,
                                "resolvePlaceholders",
                                new Class[]{String.class},
                                new Object[] { dsStoreName }
                        );
            }
        }
        this.setBaseDao(new BaseDao(dsName,dsStoreName));
    }

    /**
     * 设置数据源操作实体
     */
    void setBaseDao(BaseDao baseDao);

    /**
     * 获取数据源实例
     */
    BaseDao getBaseDao();

}
