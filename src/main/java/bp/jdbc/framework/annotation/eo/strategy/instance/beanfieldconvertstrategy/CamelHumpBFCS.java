/*
 * Turns a table column name into a bean property name by delegating to SQLUtil.lineToHump. Empty
 * input is returned unchanged.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

/**
 * 表字段转实体类属性--驼峰转换
 */
public class CamelHumpBFCS implements BeanFieldConvertStrategy {
    /**
     * 表字段转属性名
     * @param tableFieldName 表字段名
     * @return 属性名
     */
    @Override
    public String convertToBeanField(String tableFieldName) {
        // Names that PubUtil.isEmpty accepts are returned as given, so lineToHump only receives
        // the rest.
        if (PubUtil.isEmpty(tableFieldName)){
            return tableFieldName;
        }

        return SQLUtil.lineToHump(tableFieldName);
    }
}
