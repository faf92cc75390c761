/*
 * Marker strategy that converts nothing: its only method always throws
 * UnsupportedOperationException. It is meant to be recognised by its type.
 */
package bp.jdbc.framework.annotation.eo.strategy.instance.beanfieldconvertstrategy;

import bp.jdbc.framework.annotation.eo.strategy.BeanFieldConvertStrategy;

/**
 * 依赖数据库设置驼峰的转换策略
 * 此策略如果设置给注解，会被当作数据库设置，而不是判定为同语句字段别名转换规则
 */
public class DataSourceBFCS implements BeanFieldConvertStrategy {
    @Override
    public String convertToBeanField(String tableFieldName) {
        // The exception message names the parameter of AbstractResultSetProcessor.handleResultSet
        // that does the real conversion.
        throw new UnsupportedOperationException("该类只用作识别。转换程序依赖 AbstractResultSetProcessor.handleResultSet的参数fieldConvertStrategy");
    }
}
