/*
 * Converts in both directions between bean property names and table column names using SQLUtil's
 * humpToLine and lineToHump helpers. Empty input is returned unchanged either way.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;
import bp.jdbc.framework.util.SQLUtil;
import bp.pub.util.PubUtil;

/** 驼峰模式，java属性名转表列 */
public class CamelHumpFieldConvertStrategy implements FieldConvertStrategy {


    /**
     * 属性名转字段名
     * @param beanFieldName java属性名
     * @return 字段名
     */
    @Override
    public String convertToTableField(String beanFieldName) {
        // Names that PubUtil.isEmpty accepts skip the helper and come back as given.
        if (PubUtil.isEmpty(beanFieldName)){
            return beanFieldName;
        }

        return SQLUtil.humpToLine(beanFieldName);
    }

    /**
     * 表字段转属性名
     * @param tableFieldName 表字段名
     * @return 属性名
     */
    @Override
    public String convertToBeanField(String tableFieldName) {
        // Uses the same guard as convertToTableField, so both directions treat empty input alike.
        if (PubUtil.isEmpty(tableFieldName)){
            return tableFieldName;
        }

        // Uses the same helper as CamelHumpBFCS, so both classes map column names to property
        // names identically.
        return SQLUtil.lineToHump(tableFieldName);
    }
}
