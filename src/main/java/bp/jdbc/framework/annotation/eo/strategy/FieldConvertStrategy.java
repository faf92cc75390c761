package bp.jdbc.framework.annotation.eo.strategy;

/** 属性名转字段名策略 */
public interface FieldConvertStrategy extends BeanFieldConvertStrategy {

    /**
     * 属性名转字段名
     * @param javaBeanFieldName java属性名
     * @return 数据库字段
     */
    String convertToTableField(String javaBeanFieldName);
}
