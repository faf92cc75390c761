package bp.jdbc.framework.annotation.eo.strategy.instance.fieldconvertstrategy;

import bp.jdbc.framework.annotation.eo.strategy.FieldConvertStrategy;

/**
 * 默认不进行属性名转字段的转换，属性名与字段名之间的映射由用户自行负责
 */
public class DefaultFieldConvertStrategy implements FieldConvertStrategy {


    /**
     * 属性名转字段名
     * @param beanFieldName java属性名
     * @return 字段名
     */
    @Override
    public String convertToTableField(String beanFieldName) {

        // This is an identity mapping. Null or empty input comes back unchanged.
        return beanFieldName;
    }

    /**
     * 表字段转属性名
     * @param tableFieldName 表字段名
     * @return 属性名
     */
    @Override
    public String convertToBeanField(String tableFieldName) {
        // The table field name is returned exactly as given, including null.
        return tableFieldName;
    }
}
